/*
 * Starts the program either as a console session, when the first argument is --console or -c, or
 * as a Swing interface whose startup task runs on the event dispatch thread.
 */
package ir.co.telravan.desktop.migration.gui;

import ir.co.telravan.MigratorConsole;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class Runner
{
    public static void main(String[] args)
    {
        // Set before either path starts, so code that sends HTTP requests may set restricted
        // request headers.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

        if(args!=null && args.length>0 && (args[0].equals("--console") || args[0].equals("-c")))
        {
            MigratorConsole console = new MigratorConsole();
            try
            {
                console.start();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A console start failure prints the stack trace and ends the process with status
                // 1.
                System.exit(1);
            }
            return;
        }
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
        SwingUtilities.invokeLater(new StartupTask());
    }
}
