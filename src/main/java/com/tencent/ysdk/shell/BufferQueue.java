/*
 * Holds byte chunks in arrival order behind one lock and keeps a running byte total: enqueue
 * copies data in at the tail, poll hands chunks out from the head, and clear drains everything
 * through poll.
 */
package com.tencent.ysdk.shell;

import java.util.LinkedList;

// 缓冲队列工具类（线程安全，用于数据分片缓冲处理）
public final class BufferQueue {

    /**
     * Sum of the size of every queued chunk; enqueue adds s and poll subtracts it, so it returns
     * to zero once the queue is drained.
     */
    public volatile long bufferedBytes = 0;  // 当前缓冲总字节数
    private volatile LinkedList queue = new LinkedList();  // 缓冲块队列
    private Object lock = new Object();  // 线程同步锁

    // 数据块（分片）内部类，封装单个数据块信息
    public final static class BufferChunk {
        public byte[] data;
        public long size;
        public int type = -1;
        public long offset;

        public BufferChunk(int t, long o, byte[] d, long s) {
            type = t;
            offset = o;
            size = s;
            data = d;
        }
    }

    // 取出第一个缓冲块（线程安全）
    public final BufferChunk poll() {
        synchronized (lock) {
            if (queue.size() > 0) {
                BufferChunk chunk = (BufferChunk) queue.removeFirst();
                bufferedBytes -= chunk.size;

                return chunk;
            }
        }

        return null;
    }

    // 添加缓冲块（复制数据避免引用问题，线程安全）
    public final void enqueue(int t, long o, byte[] d, long s) {
        synchronized (lock) {
            // Only the first s bytes of d are copied, so s must not exceed d.length or arraycopy
            // throws; the copy keeps later writes to the caller's array out of the queue.
            byte[] bytes = new byte[(int) s];
            System.arraycopy(d, 0, bytes, 0, bytes.length);

            queue.addLast(new BufferChunk(t, o, bytes, s));
            bufferedBytes += s;
        }
    }

    // 清空所有缓冲块（线程安全）
    public final void clear() {
        synchronized (lock) {
            // poll takes the same lock again, which Java monitors allow because they are
            // reentrant.
            while (poll() != null) {
                // 循环取出所有块
            }
        }
    }
}
