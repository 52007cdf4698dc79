package com.obvilin.app;

/**
 * Hand-off between the server replies handled in Middleware and a thread waiting for them:
 * FriendAdapter's thread blocks in getLastChatRoom until the "createChatRoom" reply calls
 * setLastChatRoom. The class name is lower-case because the callers name it so.
 */
public class waitReceived {

    /** How long getLastChatRoom waits for the reply. */
    static final long TIMEOUT_MS = 10000L;

    private static final Object lock = new Object();
    private static boolean roomHandedOver = false;
    private static ChatRoom lastChatRoom = null;
    private static long handedOverAt = 0L;
    private static ChatMessage lastChatMessage = null;

    /**
     * Blocks until setLastChatRoom has handed a room over (or null when the reply held none), then
     * returns it and clears it. Returns null after TIMEOUT_MS or when interrupted. A room handed
     * over more than TIMEOUT_MS before the call (a reply nobody waited for) is dropped.
     */
    public static ChatRoom getLastChatRoom() {
        synchronized (lock) {
            // A handover older than TIMEOUT_MS came from a reply no caller waited for. Without
            // dropping it, this call would return that old room at once instead of waiting for its
            // own reply.
            if (roomHandedOver && System.currentTimeMillis() - handedOverAt > TIMEOUT_MS) {
                lastChatRoom = null;
                roomHandedOver = false;
            }
            // The deadline is fixed once, so wakeups that leave the flag unset shorten the next
            // wait and the total stays at TIMEOUT_MS.
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (!roomHandedOver) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    // Called in a loop because wait can return before setLastChatRoom has run.
                    lock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see the interrupt.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            ChatRoom room = lastChatRoom;
            // Both are cleared so one reply is returned to one caller only once.
            lastChatRoom = null;
            roomHandedOver = false;
            return room;
        }
    }

    /**
     * Hands the room over and wakes the waiting thread.
     */
    public static void setLastChatRoom(ChatRoom room) {
        synchronized (lock) {
            lastChatRoom = room;
            // The flag is separate from lastChatRoom because a null room is a valid handover and
            // must still end the wait.
            roomHandedOver = true;
            handedOverAt = System.currentTimeMillis();
            lock.notifyAll();
        }
    }

    /**
     * Keeps the last message the "createChatMessage" reply held (null when none).
     */
    public static void setLastChatMessage(ChatMessage message) {
        synchronized (lock) {
            lastChatMessage = message;
        }
    }

    public static ChatMessage getLastChatMessage() {
        synchronized (lock) {
            return lastChatMessage;
        }
    }
}
