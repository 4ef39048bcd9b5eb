package com.zenvetec;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Opens the real window on a thread of its own, which becomes the UI thread, and drives it from
 * the caller's thread. Its main drives Salir to the end, for a child JVM: it prints what the wrong
 * password and Cancelar did, then gives the registry's password, which must end the JVM with 0.
 */
class WindowDriver {

    final Display display;

    WindowDriver() throws InterruptedException {
        Thread ui = new Thread(() -> new E3000MainWindow().open());
        ui.setDaemon(true);
        ui.start();
        Display found;
        while ((found = Display.findDisplay(ui)) == null) {
            Thread.sleep(50);
        }
        display = found;
    }

    <T> T ui(Supplier<T> read) {
        AtomicReference<T> value = new AtomicReference<>();
        display.syncExec(() -> value.set(read.get()));
        return value.get();
    }

    /** The first shell whose title starts so, waiting for it up to 60 s; null if none came. */
    Shell shell(String title) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            Shell shell = ui(() -> {
                for (Shell s : display.getShells()) {
                    if (s.getText().startsWith(title)) {
                        return s;
                    }
                }
                return null;
            });
            if (shell != null) {
                return shell;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Clicks without waiting, as the prompt runs a nested loop. */
    void click(Supplier<Button> button) {
        display.asyncExec(() -> button.get().notifyListeners(SWT.Selection, new Event()));
    }

    /** Title, status label, button and icon of the main window, once the title shows the state. */
    String state(String state) throws InterruptedException {
        E3000MainShell shell = (E3000MainShell) shell("E3000 - Servidor Web (" + state);
        return shell == null ? "never " + state : ui(() -> {
            String icon = "";
            for (String colour : new String[] {"green", "yellow", "red"}) {
                for (Control child : shell.getChildren()) {
                    if (child instanceof Label && ((Label) child).getImage()
                            == SWTResourceManager.getImage("img/" + colour + "_circle.png")) {
                        icon = colour;
                    }
                }
            }
            return shell.getText() + " " + shell.getLblStatus().getText() + " "
                    + shell.getBtnAction().getText() + " " + icon;
        });
    }

    /** The first child of that type; of a button or label, the one with that text. */
    static <T extends Control> T child(Shell shell, Class<T> type, String text) {
        for (Control c : shell.getChildren()) {
            String t = c instanceof Button ? ((Button) c).getText() : c instanceof Label ? ((Label) c).getText() : null;
            if (type.isInstance(c) && (text == null || text.equals(t))) {
                return type.cast(c);
            }
        }
        return null;
    }

    void accept(Shell prompt, String password) {
        display.syncExec(() -> child(prompt, Text.class, null).setText(password));
        click(() -> child(prompt, Button.class, "Aceptar"));
    }

    /** Salir, a wrong password, Cancelar, Salir and the registry's password, printing what each left. */
    public static void main(String[] args) throws Exception {
        WindowDriver w = new WindowDriver();
        E3000MainShell main = (E3000MainShell) w.shell("E3000 - Servidor Web");
        w.click(main::getBtnExit);
        Shell prompt = w.shell("Cerrar E3000 Web");
        w.accept(prompt, "mala");
        System.out.println("incorrecta " + w.ui(() -> child(prompt, Label.class, "Contraseña incorrecta").isVisible()));
        w.click(() -> child(prompt, Button.class, "Cancelar"));
        System.out.println("cancelado " + w.ui(prompt::isDisposed));
        w.click(main::getBtnExit);
        w.accept(w.shell("Cerrar E3000 Web"), WinRegistry.readString(0x80000002, "SOFTWARE\\TelnoMex\\E3000", "SQL_PASS"));
        Thread.sleep(10000);
        System.exit(3);
    }
}
