/*
 * Runs in the background: after an 80 ms pause, sets the login screen's state to 1 and sends
 * version and ping if GameController.ensureLoaded() succeeds, otherwise sets it to 2.
 */
package unnamed;

import nox.midlet.JuiceMIDlet;

final class StartupChecker implements Runnable {
   private final LoginScreen launcher;

   StartupChecker(LoginScreen launcher) {
      this.launcher = launcher;
   }

   public final void run() {
      try {
         Thread.sleep(80L);
      } catch (Exception e) {
      }

      if (GameController.ensureLoaded()) {
         this.launcher.state = 1;
         JuiceMIDlet.sendVersion();
         GameController.sendPing();
      } else {
         this.launcher.state = 2;
      }
   }
}
