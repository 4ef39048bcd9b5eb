<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
if (!AuthController.redirectIfNotAuth(request, response)) {
    ExportarController.export_documents_download(request, response);
}
%>
