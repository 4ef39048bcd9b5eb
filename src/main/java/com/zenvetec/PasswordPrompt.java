/*
 * Modal dialog that collects a password to confirm closing the application. Unlike the usual
 * dialog pattern, the constructor builds the whole shell. A caller can therefore fetch the accept
 * button, text field and error label through the getters and attach its own check before calling
 * open(). The dialog decides nothing itself: the accept button has no listener here. open() just
 * runs a nested event loop until the dialog shell is disposed, either by Cancel or by the caller.
 */
package com.zenvetec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PasswordPrompt extends Dialog {

    protected Object result;
    protected Shell shlCerrarEWeb;
    private Text txtPassword;
    private Button btnAceptar;
    private Label lblContraseaIncorrecta;
    
    /**
     * Create the dialog.
     * @param parent
     */
    public PasswordPrompt(Shell parent) {
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        super(parent,SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        setText("SWT Dialog");
        createContents();
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        shlCerrarEWeb.open();
        shlCerrarEWeb.layout();
        // Uses the parent's display, so this nested loop keeps dispatching events for the whole
        // application, including the main window's timer refreshes.
        Display display = getParent().getDisplay();
        while (!shlCerrarEWeb.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shlCerrarEWeb = new Shell(getParent(), getStyle());
        shlCerrarEWeb.setSize(270, 149);
        shlCerrarEWeb.setText("Cerrar E3000 Web");
        
        Label lblContrasea = new Label(shlCerrarEWeb, SWT.NONE);
        lblContrasea.setBounds(10, 46, 65, 13);
        lblContrasea.setText("Contraseña:");
        
        Label lblIngreseLaContrasea = new Label(shlCerrarEWeb, SWT.NONE);
        lblIngreseLaContrasea.setBounds(10, 10, 424, 13);
        lblIngreseLaContrasea.setText("Ingrese la contraseña para cerrar E3000 Web");
        
        // PASSWORD style masks the typed characters.
        txtPassword = new Text(shlCerrarEWeb, SWT.BORDER | SWT.PASSWORD);
        txtPassword.setBounds(81, 43, 173, 19);
        
        Button btnCerrar = new Button(shlCerrarEWeb, SWT.NONE);
        btnCerrar.setBounds(186, 84, 68, 23);
        btnCerrar.setText("Cancelar");
        btnCerrar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Closing disposes the shell, which ends the loop in open() and returns control to
                // the caller.
                shlCerrarEWeb.close();
            }
        });
        
        btnAceptar = new Button(shlCerrarEWeb, SWT.NONE);
        btnAceptar.setBounds(112, 84, 68, 23);
        btnAceptar.setText("Aceptar");
        
        lblContraseaIncorrecta = new Label(shlCerrarEWeb, SWT.CENTER);
        lblContraseaIncorrecta.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        lblContraseaIncorrecta.setBounds(81, 65, 173, 13);
        lblContraseaIncorrecta.setText("Contraseña incorrecta");
        // Hidden until the caller reveals it after a wrong entry; nothing here hides it again.
        lblContraseaIncorrecta.setVisible(false);
    }
    public Button getBtnAceptar() {
        return btnAceptar;
    }
    public Text getTxtPassword() {
        return txtPassword;
    }
    public Label getLblContraseaIncorrecta() {
        return lblContraseaIncorrecta;
    }
}
