package com.telnomex.tomcat;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;

/**
 * The embedded Tomcat that serves the web handlers: src/main/webapp at the root context, with JSP.
 * Its state is the server's lifecycle state, which the window shows.
 */
public class TomcatE3000Controller {

    private static final String BASE_DIR = "tomcat-base";
    private static final String WEBAPP_DIR = "src/main/webapp";

    private Tomcat tomcat;

    /**
     * Builds the server. The connector binds its port on start and frees it on stop, so the server
     * can be stopped and started again. Query strings are read as UTF-8, as the pages encode them.
     */
    public void init() {
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(BASE_DIR).getAbsolutePath());
        tomcat.getConnector().setProperty("bindOnInit", "false");
        tomcat.getConnector().setURIEncoding("UTF-8");
        try {
            Context context = tomcat.addWebapp("", new File(WEBAPP_DIR).getAbsolutePath());
            // JSPs are compiled against the classes that load this one, not the system class path.
            context.setParentClassLoader(TomcatE3000Controller.class.getClassLoader());
            tomcat.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(int port) {
        try {
            tomcat.getConnector().setPort(port);
            tomcat.start();
        } catch (LifecycleException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            tomcat.stop();
        } catch (LifecycleException e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW until init() has built the server.
     */
    public LifecycleState getState() {
        if (tomcat == null) {
            return LifecycleState.NEW;
        }
        return tomcat.getServer().getState();
    }
}
