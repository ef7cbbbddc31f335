/*
 * Hands out node ids and sequence numbers through Redis via Redisson. Node ids are kept in one
 * shared map keyed by namespace. Each namespace has its own atomic counter, which single-step and
 * block allocation both draw from, so they share one run of numbers. Every result is cut to its
 * low `bits` bits.
 */
package uno.xifan.broid.distributed.redis.redisson;

import java.util.Objects;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;

import uno.xifan.broid.distributed.api.CentralServiceClient;

public class RedissonCentralServiceClient implements CentralServiceClient {
    private final RedissonClient redisson;

    public RedissonCentralServiceClient(RedissonClient redisson) {
        this.redisson = Objects.requireNonNull(redisson, "redisson");
    }

    @Override
    public long allocateNodeId(String namespace, int bits) {
        RMap<String, Long> map = redisson.getMap("broid:node");
        Long v = map.get(namespace);
        if (v != null) return v & mask(bits);
        long candidate = (System.nanoTime() ^ Thread.currentThread().getId()) & mask(bits);
        // putIfAbsent keeps whichever candidate was stored first, so reading the map again returns
        // the winner of any race between clients.
        map.putIfAbsent(namespace, candidate);
        return map.get(namespace) & mask(bits);
    }

    @Override
    public long nextSequence(String namespace, int bits) {
        RAtomicLong al = redisson.getAtomicLong("broid:seq:" + namespace);
        // Subtracting one makes the first value handed out 0.
        long v = al.incrementAndGet() - 1;
        return v & mask(bits);
    }

    @Override
    public SequenceRange allocateSequenceBlock(String namespace, long blockSize, int bits) {
        if (blockSize <= 0) throw new IllegalArgumentException("blockSize must be > 0");
        RAtomicLong al = redisson.getAtomicLong("broid:seq:" + namespace);
        long end = al.addAndGet(blockSize) - 1;
        long start = end - blockSize + 1;
        long m = mask(bits);
        long mStart = start & m;
        long mEnd = end & m;
        // With bits 4, start 14 and end 17, the masked values are 14 and 1, so the range is cut to
        // 14..15.
        if (mEnd < mStart) mEnd = m; // roll-over: cap to mask end
        return new SequenceRange(mStart, mEnd);
    }

    /**
     * Java treats a shift of 64 as a shift of 0, so 64 or more bits needs the all-ones value
     * instead.
     */
    private static long mask(int bits) { return bits >= 64 ? -1L : (1L << bits) - 1L; }
}
