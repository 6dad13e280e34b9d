package app.logging;

// Gives the dialogs their loggers.
public class LogFactory {

	public static Logger2 getLogger(String name) {
		return new Logger2(name);
	}

}
