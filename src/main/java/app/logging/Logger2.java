package app.logging;

// A named logger of the dialogs.
public class Logger2 {

	private final String name;

	Logger2(String name) {
		this.name = name;
	}

}
