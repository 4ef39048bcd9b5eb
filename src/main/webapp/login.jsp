<%@ page pageEncoding="UTF-8" contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>E3000 Web</title></head>
<body>
<form method="post" action="controllers/auth/login.jsp">
    <label>Usuario <input type="text" name="usuario"></label>
    <label>Contraseña <input type="password" name="password"></label>
    <button type="submit">Entrar</button>
</form>
</body>
</html>
