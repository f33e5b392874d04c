package jaldalix.optional.cloudgame;

/**
 * Declares no members, so implementing it adds no behaviour by itself.
 */
public interface Marker {
}
