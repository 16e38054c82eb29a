package com.zaldetra.arsys.arrpc.rpcext;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Keeps released byte arrays in SoftReference slots so that they can be
 * reused instead of allocating new ones.
 * <ol>
 * <li>released arrays are put into SoftReference slots;</li>
 * <li>an array that is not reused may be cleared by GC, after which its slot
 * is reset to the empty marker;</li>
 * <li>arrays sized smaller than {@link #BORDER_SIZE} (128 byte) are neither
 * pooled nor acquired from the slots.</li>
 * </ol>
 */
public class ArSoftByteArrayManager {

    private static Logger log = Logger.getLogger(ArSoftByteArrayManager.class);
    private static final byte[] emptyBytes = new byte[0];
    /**
     * The empty marker is compared by identity, never by content.
     */
    private static final Object emptyRef = softReference(emptyBytes);
    private static int slotCount = 0;
    /**
     * HashMap is not thread-safe. Every access after class initialisation happens under lock.
     */
    private static HashMap<Integer, Object> softSlots = new HashMap<Integer, Object>();

    static {
        // Slot 0 starts empty. Slots are added only in release() and are never removed.
        softSlots.put(slotCount++, emptyRef);
    }
    private final static int CHUNK_SIZE = (1 << 13); //8K bytes
    private final static byte[] zeroBytes = new byte[CHUNK_SIZE];
    private final static int BORDER_SIZE = 128;

    /**
     * Example: 1025 becomes (1029 & ~3) = 1028, a value of 2048 stays as it is, and anything below
     * 1024 becomes 1024.
     */
    public static int toMultipleOfFourBufferSize(int bufSize) {
        if (bufSize < 1024) {
            bufSize = 1024;
        }
        if ((bufSize & 3) != 0) {
            bufSize = (bufSize + 4) & (~3);
        }
        return bufSize;
    }

    private static final Object softReference(Object target) {
        return new SoftReference(target);
    }

    /**
     * The array is zeroed from the end in 8192-byte chunks, then the rest from the start. For
     * 20000 bytes, the chunks start at 11808 and 3616, then bytes 0 to 3616 are zeroed.
     */
    private final static void fillWithZeros(byte[] array) {
        int expectSize = array.length;
        while (expectSize >= CHUNK_SIZE) {
            expectSize -= CHUNK_SIZE;
            System.arraycopy(zeroBytes, 0, array, expectSize, CHUNK_SIZE);
        }

        if (expectSize > 0) {
            System.arraycopy(zeroBytes, 0, array, 0, expectSize);
        }
    }

    //the idea is instead of using new and wait for GC maybe reuse some softly referenced bytes
    protected static final ReentrantLock lock = new ReentrantLock();
    /**
     * Returns the array held in the given slot, or the empty marker if the
     * slot is empty; a slot whose array was collected by GC is reset to empty.
     */
    private final static byte[] getSlotArray(int slotIdx) {
        lock.lock();
        try {
            Object object = softSlots.get(slotIdx);
            byte[] ret = (object != emptyRef) ? (byte[]) ((SoftReference) object).get() : emptyBytes;
            if (ret == null) {
                softSlots.put(slotIdx, emptyRef);
                ret = emptyBytes;
                if (log.isTraceEnabled()) {
                    log.trace("after GC: SoftReference byte array had been collected at " + slotIdx + "; reset to BYTE0");
                }
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    //find in the soft slots the smallest qualified array and empty its slot; the caller may then zero-fill it
    private final static byte[] findSoftArray(int minSize, int maxSize) {
        int idx = -1;
        int pickedLen = Integer.MAX_VALUE;
        byte[] picked = null;
        lock.lock(); //mutual exclusive with release()
        try {
            for (int i = 0, n = slotCount; i < n; i++) {
                byte[] candidate = getSlotArray(i);
                if (candidate == emptyBytes) {
                    continue;
                }
                int candidateLen = candidate.length;
                if (candidateLen < minSize || candidateLen > maxSize) {
                    continue;
                }
                if (idx == -1 || candidateLen < pickedLen) {
                    picked = candidate;
                    idx = i;
                    pickedLen = candidateLen;
                }
                if (candidateLen == minSize && idx >= 0) {
                    break;
                }
            }
            if (idx >= 0) {
                softSlots.put(idx, emptyRef);
                if (log.isTraceEnabled()) {
                    log.trace("found one soft referenced byte[" + pickedLen + "] at " + idx);
                }
                return picked;
            }
            if (log.isTraceEnabled()) {
                if (minSize == maxSize) {
                    log.trace("not found soft referenced byte " + minSize);
                } else {
                    log.trace("not found soft referenced byte between " + minSize + " and " + maxSize);
                }
            }
            return picked;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @param size
     * @param needFill
     * @return
     */
    public static final byte[] get(final int size, boolean needFill) {
        // Only an array of exactly this size is reused. Below 128 bytes, a new array is created
        // and never pooled.
        return (size < BORDER_SIZE) ? new byte[size] : acquire(size, size, needFill);
    }

    public static final byte[] get(final int minSize, final int maxSize, boolean needFill) {
        if (minSize < BORDER_SIZE && log.isTraceEnabled()) {
            log.trace(new StringBuilder().append("create new byte[] since _size(").append(minSize).append(") < BORDER(").append(BORDER_SIZE).append(")").toString());
        }
        // Below the border, maxSize is ignored and exactly minSize bytes are allocated.
        return (minSize < BORDER_SIZE) ? new byte[minSize] : acquire(minSize, maxSize, needFill);
    }

    private final static byte[] acquire(int minSize, int maxSize, boolean needFill) {
        if (maxSize < minSize) {
            // When maxSize is smaller than minSize, the upper bound becomes four times minSize
            // with the low 13 bits set. For example, 1000 gives 8191 and 10000 gives 40959.
            maxSize = (minSize << 2) | (CHUNK_SIZE - 1);//increases the maxSize by 4 times on top of chunk size mask
        }

        lock.lock();
        try {
            byte[] ret = findSoftArray(minSize, maxSize);
            // A new array is already zero, so only a reused one needs the fill. With needFill
            // false, a reused array keeps its old contents.
            if (ret == null) {
                if (log.isTraceEnabled()) {
                    log.trace("no existing byte array found, create new byte[" + minSize + "]");
                }
                ret = new byte[minSize];
            } else if (needFill) {
                if (log.isTraceEnabled()) {
                    log.trace("reuse a soft referenced byte array byte[" + ret.length + "]");
                }
                fillWithZeros(ret);
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Puts the array into the first empty soft slot, or into a new slot when
     * all slots are taken. Arrays smaller than {@link #BORDER_SIZE} are ignored.
     *
     * @param arr
     */
    public static final void release(byte[] arr) {
        if (arr == null) {
            return;
        }
        final int arrLen = arr.length;
        if (arrLen < BORDER_SIZE) {
            return;
        }
        lock.lock();
        try {
            for (int i = 0, n = slotCount; i < n; i++) {
                byte[] softArray = getSlotArray(i);
                if (softArray == emptyBytes) {
                    if (log.isTraceEnabled()) {
                        log.trace("released a soft referenced byte[" + arrLen + "] put in " + i);
                    }
                    softSlots.put(i, softReference(arr));
                    return;
                }
                if (softArray == null) {
                    if (log.isTraceEnabled()) {
                        log.trace("after GC: SoftReference byte array had been collected at list(" + i + "), release to " + i);
                    }
                    softSlots.put(i, softReference(arr));
                    return;
                }
            }
            //expand to a new empty slot when all slots are full;
            final int emptySlot = slotCount++;
            softSlots.put(emptySlot, softReference(arr));
            if (log.isTraceEnabled()) {
                log.trace("expand released byte[" + arrLen + "] over at n=" + (emptySlot) + "; softMap.size = " + softSlots.size());
            }
        } finally {
            lock.unlock();
        }

    }
}
