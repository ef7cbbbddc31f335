/*
 * Command-line demo that connects to Redis with Redisson's default settings and prints a 10-bit
 * node id, the next 64-bit sequence value and a block whose size is the second argument, all in
 * the first argument's namespace.
 */
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;

import uno.xifan.broid.distributed.redis.redisson.RedissonCentralServiceClient;

public class Example {
    public static void main(String[] args) {
        RedissonClient redisson = Redisson.create();
        try {
            RedissonCentralServiceClient client = new RedissonCentralServiceClient(redisson);
            System.out.println(client.allocateNodeId(args[0], 10));
            System.out.println(client.nextSequence(args[0], 64));
            var block = client.allocateSequenceBlock(args[0], Long.parseLong(args[1]), 64);
            System.out.println(block.start() + ".." + block.end());
        } finally {
            // Runs even when an argument is missing or not a number, so the connection is always
            // closed.
            redisson.shutdown();
        }
    }
}
