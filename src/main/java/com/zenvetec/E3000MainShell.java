/*
 * Fixed-size top-level SWT window with an icon, a colored status light with a text label, an
 * action button and an exit button. The constructor places each widget at absolute pixel bounds
 * and then sets the title and size. It wires no behavior itself. Its owner attaches listeners
 * through the getters and switches the light through the three color setters. All of these touch
 * widgets, so they must run on the UI thread.
 */
package com.zenvetec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class E3000MainShell extends Shell {

    private Button btnExit;
    private Label lblStatusIcon;
    private Label lblStatus;
    private Button btnAction;

    public E3000MainShell(int options) {
        
        super(options);
        
        Label lblIcon = new Label(this, SWT.NONE);
        lblIcon.setImage(SWTResourceManager.getImage("img/icon.jpg"));
        lblIcon.setBounds(10, 10, 135, 136);
        
        btnExit = new Button(this, SWT.NONE);
        btnExit.setBounds(247, 123, 68, 23);
        btnExit.setText("Salir");
        
        // The window starts green, labeled active, with the stop caption. These are only initial
        // values; the owning window overwrites them on its first status refresh.
        lblStatusIcon = new Label(this, SWT.NONE);
        lblStatusIcon.setImage(SWTResourceManager.getImage("img/green_circle.png"));
        lblStatusIcon.setBounds(161, 20, 22, 23);
        
        lblStatus = new Label(this, SWT.NONE);
        lblStatus.setBounds(184, 24, 49, 13);
        lblStatus.setText("Activo");
        
        btnAction = new Button(this, SWT.NONE);
        btnAction.setBounds(247, 20, 68, 23);
        btnAction.setText("Detener");

        createContents();
    }

    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        setText("E3000 Web");
        setSize(333, 186);
    }

    /**
     * SWT rejects subclasses of Shell unless this check is overridden. Leaving it empty is what
     * lets this class extend Shell.
     */
    @Override
    protected void checkSubclass() {
        //context check disabled
    }

    public void setStatusGreen(){
        lblStatusIcon.setImage(SWTResourceManager.getImage("img/green_circle.png"));
    }
    
    public void setStatusRed(){
        lblStatusIcon.setImage(SWTResourceManager.getImage("img/red_circle.png"));
    }
    
    public void setStatusYellow(){
        lblStatusIcon.setImage(SWTResourceManager.getImage("img/yellow_circle.png"));
    }
    
    public Button getBtnExit() {
        return btnExit;
    }

    public Label getLblStatus() {
        return lblStatus;
    }

    public Button getBtnAction() {
        return btnAction;
    }

}
