/*
 * Integration tests against Redis at Redisson's default address; each test gets a fresh random
 * namespace, so counters start empty unless a test overwrites them.
 */
package uno.xifan.broid.distributed.redis.redisson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;

import uno.xifan.broid.distributed.api.CentralServiceClient.SequenceRange;

public class RedissonCentralServiceClientTest {
    private static final RedissonClient redisson = Redisson.create();
    private final RedissonCentralServiceClient client = new RedissonCentralServiceClient(redisson);
    private final String ns = UUID.randomUUID().toString();

    @AfterClass
    public static void shutdown() { redisson.shutdown(); }

    @Test
    public void nodeIdIsKeptAndMasked() {
        long id = client.allocateNodeId(ns, 10);
        assertTrue(id >= 0 && id < 1024);
        assertEquals(id, client.allocateNodeId(ns, 10));
    }

    @Test
    public void sequenceStartsAtZeroAndWraps() {
        // With 1 bit the values run 0, 1, then wrap to 0.
        assertEquals(0, client.nextSequence(ns, 1));
        assertEquals(1, client.nextSequence(ns, 1));
        assertEquals(0, client.nextSequence(ns, 1));
        // Writing 2^40 straight to the counter shows 64 bits applies no cut.
        redisson.getAtomicLong("broid:seq:" + ns).set(1L << 40);
        assertEquals(1L << 40, client.nextSequence(ns, 64));
    }

    @Test
    public void blockFollowsCounterAndIsCutAtMask() {
        client.nextSequence(ns, 4);
        // The earlier call used 0, so five values cover 1 to 5, both ends inclusive.
        assertEquals(new SequenceRange(1, 5), client.allocateSequenceBlock(ns, 5, 4));
        redisson.getAtomicLong("broid:seq:" + ns).set(14);
        // From 14, four values would reach 17, past the 4-bit maximum 15, so the block stops at
        // 15.
        assertEquals(new SequenceRange(14, 15), client.allocateSequenceBlock(ns, 4, 4));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyBlockIsRefused() { client.allocateSequenceBlock(ns, 0, 4); }
}
