/*
 * Contract for a central allocator of node ids, sequence values and sequence blocks, each scoped
 * by namespace and bit width.
 */
package uno.xifan.broid.distributed.api;

public interface CentralServiceClient {
    long allocateNodeId(String namespace, int bits);

    long nextSequence(String namespace, int bits);

    SequenceRange allocateSequenceBlock(String namespace, long blockSize, int bits);

    record SequenceRange(long start, long end) {}
}
