/*
 * Desktop front end that runs an embedded Tomcat server and shows its lifecycle state. The
 * constructor builds the shell and controller and wires two buttons. The action button starts or
 * stops the server depending on its current caption. The exit button asks for a password read from
 * the Windows registry before ending the process. open() paints the initial state, starts a
 * once-per-second refresh, launches server startup and blocks in the SWT event loop. Server calls
 * run on fresh threads, while every widget update goes through refreshStatus on the UI thread.
 */
package com.zenvetec;

import com.telnomex.tomcat.TomcatE3000Controller;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.catalina.LifecycleState;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class E3000MainWindow {

    /**
     * refreshStatus matches on these exact strings, so tomcatState must return one of them for the
     * light and button to change.
     */
    private final static String STATUS_ACTIVO = "Activo";
    private final static String STATUS_INICIANDO = "Iniciando";
    private final static String STATUS_DETENIENDO = "Deteniendo";
    private final static String STATUS_DETENIDO = "Detenido";
    
    private E3000MainShell shell;
    private TomcatE3000Controller tomcat;
    private String baseTitle = "E3000 - Servidor Web";

    private Timer timer;

    /**
     * Reads a string value under the product's registry key. Any reflection failure is printed and
     * turned into a null return.
     */
    private String _loadRegistry(String key){

        try {
            // 0x80000002 is HKEY_LOCAL_MACHINE
            return WinRegistry.readString( 0x80000002,"SOFTWARE\\TelnoMex\\E3000",key );
        } catch (IllegalArgumentException e) {
        
            e.printStackTrace();
            
        } catch (IllegalAccessException e) {
        
            e.printStackTrace();
            
        } catch (InvocationTargetException e) {
        
            e.printStackTrace();
            
        }
    
        return null;
    }

    public E3000MainWindow() {

        this.shell = new E3000MainShell(SWT.BORDER | SWT.TITLE);
    
        tomcat = new TomcatE3000Controller();

        // The caption doubles as state because refreshStatus sets it. While starting or stopping,
        // it ends in "..." and the button is disabled, so neither branch fires.
        shell.getBtnAction().addSelectionListener(
            new SelectionListener(){
        
                public void widgetSelected(SelectionEvent arg0){
                    String text = shell.getBtnAction().getText();
                    if(text.equals("Detener")){
                        E3000MainWindow.this.stopServer();
                    }else if(text.equals("Iniciar")){
                        E3000MainWindow.this.startServer();
                    }
                }
                public void widgetDefaultSelected(SelectionEvent arg0){
                    
                }
            }
        );

        shell.getBtnExit().addSelectionListener(new SelectionListener(){
        
            public void widgetSelected(SelectionEvent arg0){
                
                // Each click builds a new dialog and reads the registry again. The accept listener
                // must be attached before open(), which blocks until the dialog closes.
                final PasswordPrompt prompt = new PasswordPrompt(E3000MainWindow.this.shell);
                
                final String password = _loadRegistry("SQL_PASS");
                prompt.getBtnAceptar().addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent arg0) {
                        // If the registry read failed, password is null and no typed text equals
                        // it, so the process stays up.
                        if(prompt.getTxtPassword().getText().equals(password)){
                            // Ends the whole JVM, including the timer thread and any server
                            // threads.
                            System.exit(0);
                        }else{
                            prompt.getLblContraseaIncorrecta().setVisible(true);
                        }
                    }
                });
                prompt.open();
            }

            public void widgetDefaultSelected(SelectionEvent arg0){
                
            }

        });
    }

    /**
     * Open the window.
     */
    public void open() {
        _configureShell();
        shell.open();
        
        // The timer fires first after 100 ms, then every 1000 ms on its own thread. syncExec hands
        // each refresh to the UI thread, the only thread allowed to touch SWT widgets, and waits
        // for it to finish.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask(){
        
            @Override
            public void run(){
        
                Display.getDefault().syncExec(
                    new Runnable(){
                
                        @Override
                        public void run(){
                            
                            refreshStatus();
                        }
                    }
                );
            }
        },100l,1000l);

        // Startup runs on a worker thread, so this returns at once and the event loop below starts
        // immediately.
        initAndStartServer();
        
        // Blocks until the shell is disposed; sleep idles the UI thread while no events are
        // pending.
        while(!shell.isDisposed()){
            if(!shell.getDisplay().readAndDispatch()){
                shell.getDisplay().sleep();
            }
        }
    }
    
    private void _configureShell(){
        refreshStatus();
        
    }

    protected void initAndStartServer(){
    
        new Thread(){

            @Override
            public void run(){
        
                // init and start run in order on the same worker thread, so start never begins
                // before init returns.
                tomcat.init();
                
                // The first start and later starts from the button use port 8083.
                tomcat.start(8083);
            }
        }.start();
    }
    
    protected void startServer(){
    
        new Thread(){

            @Override
            public void run(){
        
                tomcat.start(8083);
            }
        }.start();
    }
    
    protected void stopServer(){

        new Thread(){

            @Override
            public void run(){
        
                tomcat.stop();
            }
        }.start();
    }

    /**
     * Maps the server state to a caption, then updates the title, status light, action button and
     * label to match. Example: STOPPED gives "Detenido", a red light and an enabled "Iniciar"
     * button.
     */
    private void refreshStatus(){

        String state = tomcatState(tomcat.getState());

        shell.setText(baseTitle + " (" + state + ")");
        
        final Button btnAction = shell.getBtnAction();
        
        // An empty state string matches no branch. The light and button stay as they were, while
        // the title and label lose their state text.
        if(state.equals(STATUS_DETENIDO)){
            shell.setStatusRed();
            btnAction.setText("Iniciar");
            btnAction.setEnabled(true);
        }else if(state.equals(STATUS_DETENIENDO)){
            shell.setStatusYellow();
            btnAction.setText("Deteniendo...");
            btnAction.setEnabled(false);
        }else if(state.equals(STATUS_INICIANDO)){
            shell.setStatusYellow();
            btnAction.setText("Iniciando...");
            btnAction.setEnabled(false);
        }else if(state.equals(STATUS_ACTIVO)){
            shell.setStatusGreen();
            btnAction.setText("Detener");
            btnAction.setEnabled(true);
        }
        
        shell.getLblStatus().setText(state);
    }
    
    /**
     * Collapses the Catalina lifecycle states into four captions. INITIALIZED and the pre-start
     * states count as starting, and FAILED and DESTROYED count as stopped.
     */
    private String tomcatState(LifecycleState state){
        switch(state){
            case DESTROYED:
                return STATUS_DETENIDO;
            case FAILED:
                return STATUS_DETENIDO;
            case INITIALIZED:
                return STATUS_INICIANDO;
            case NEW:
            case INITIALIZING:
            case STARTING_PREP:
            case STARTING:
                return STATUS_INICIANDO;
            case STARTED:
                return STATUS_ACTIVO;
            case STOPPING_PREP:
            case STOPPING:
            case DESTROYING:
            case MUST_DESTROY:
            case MUST_STOP:
                return STATUS_DETENIENDO;
            case STOPPED:
                return STATUS_DETENIDO;
            default:
                return "";
        }
    }
}
