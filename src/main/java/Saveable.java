/**
 * Declares no members of its own; it only extends Defaults.
 */
public interface Saveable extends Defaults {
	}
