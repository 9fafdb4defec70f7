package unnamed;

import nox.midlet.JuiceMIDlet;

/**
 * 启动任务类 / Startup task - initializes game controller and camera
 */
public final class StartupTask implements Runnable {

	public StartupTask(JuiceMIDlet paramTurboMIDlet) {
	}

	@Override
	public final void run() {
		// The controller is built first. The Camera constructor then publishes itself as
		// Camera.instance and builds the map scene.
		new GameController();
		new Camera();
	}
}
