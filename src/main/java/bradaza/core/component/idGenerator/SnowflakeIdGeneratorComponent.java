/*
 * Builds unique 64-bit ids from the clock, a data centre id, a worker id and a counter within each
 * millisecond. init must run first to set the two ids; generate then packs the four parts, keeping
 * sequence and lastTimestamp under the instance lock so concurrent callers never get the same
 * pair.
 */
package bradaza.core.component.idGenerator;

import bradaza.core.component.IdGeneratorComponent;

/**
 * Snowflake ids: 41 bits of milliseconds since EPOCH, 5 bits of data centre, 5 bits of worker and
 * a 12-bit sequence within one millisecond.
 */
public class SnowflakeIdGeneratorComponent implements IdGeneratorComponent {
    private static final long EPOCH = 1577836800000L;
    private static final long WORKER_ID_BITS = 5L;
    private static final long DATA_CENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * Both ids use this limit, 31, since each takes five bits.
     */
    private static final long MAX_ID = (1L << WORKER_ID_BITS) - 1;
    /**
     * This is 4095, so the sequence wraps to 0 after 4096 ids in one millisecond.
     */
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private long workerId;
    private long dataCenterId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * @param config the "workerId=1&dataCenterId=2" form that IdGeneratorConf stores
     */
    @Override
    public void init(String config) {
        // Keys other than the two are ignored, and an id left out keeps its current value, 0 at
        // first; a known key without '=' fails on keyValue[1].
        for (String pair : config.split("&")) {
            String[] keyValue = pair.split("=");
            if ("workerId".equals(keyValue[0])) {
                workerId = Long.parseLong(keyValue[1]);
            } else if ("dataCenterId".equals(keyValue[0])) {
                dataCenterId = Long.parseLong(keyValue[1]);
            }
        }
        if (workerId < 0 || workerId > MAX_ID || dataCenterId < 0 || dataCenterId > MAX_ID) {
            throw new IllegalArgumentException(String.format("workerId and dataCenterId must be 0 to %d", MAX_ID));
        }
    }

    @Override
    public synchronized long generate() {
        long timestamp = System.currentTimeMillis();
        // A clock that went back keeps the last time, so ids still increase.
        if (timestamp < lastTimestamp) {
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // The sequence wrapped, so this spins until the clock reaches a later millisecond and
            // the counter can restart at 0 without repeating an id.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // With timestamp-EPOCH=1, dataCenterId=2, workerId=1 and sequence=0: 1<<22 | 2<<17 | 1<<12
        // = 4194304+262144+4096 = 4460544.
        return ((timestamp - EPOCH) << (WORKER_ID_BITS + DATA_CENTER_ID_BITS + SEQUENCE_BITS))
                | (dataCenterId << (WORKER_ID_BITS + SEQUENCE_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
