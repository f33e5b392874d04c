/*
 * Deprecated single-method callback that receives an adsa to adjust.
 */
package jaldalix.optional.cloudgame;

@Deprecated
@FunctionalInterface
public interface ClientOptionCustomizer {
    void clientOption(adsa clientOption);
}
