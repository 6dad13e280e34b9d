package app.ui;

// Told when a loading dialog closes.
public interface UpdateListener {

	void onFinish();

}
