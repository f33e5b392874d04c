/*
 * Adds no members of its own beyond those of CloudGameCallback2.
 */
package jaldalix.optional.cloudgame;

public interface CloudGameListener2 extends CloudGameCallback2 {
}
