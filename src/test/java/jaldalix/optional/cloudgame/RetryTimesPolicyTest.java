/*
 * Pins RetryTimesPolicy's backoff: it starts at 500 and doubles to 1000, 2000 and 4000, then every
 * call gives RetryPolicy.NONE until reset starts the sequence over.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetryTimesPolicyTest {

    @Test
    public void doublesTheDelayForFourTriesThenGivesNoneUntilReset() {
        RetryTimesPolicy policy = new RetryTimesPolicy(null);
        assertEquals(500, policy.nextReconnectDelay());
        assertEquals(1000, policy.nextReconnectDelay());
        assertEquals(2000, policy.nextReconnectDelay());
        assertEquals(4000, policy.nextReconnectDelay());
        assertEquals(RetryPolicy.NONE, policy.nextReconnectDelay());
        assertEquals(RetryPolicy.NONE, policy.nextReconnectDelay());

        // reset sets the count back, so the fifth-call cutoff applies again from here.
        policy.reset();
        assertEquals(500, policy.nextReconnectDelay());
    }
}
