package jaldalix.optional.cloudgame;

/**
 * Base of the listeners that CloudGameManager2 keeps; it declares no events of its own.
 */
public interface CloudGameCallback2 {
}
