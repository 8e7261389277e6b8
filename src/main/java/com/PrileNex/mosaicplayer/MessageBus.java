/*
 * A process-wide queue that delivers typed player messages to registered receivers on the main
 * thread. Any thread can enqueue. Messages wait in a synchronized pending list that holds one per
 * type, and a single handler message with code 1 triggers dispatchPending. That method copies and
 * clears the list, then hands each message to every receiver registered for its type. Registering
 * and unregistering are checked to run on the main thread, which is also where dispatch runs.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MessageBus {
    /**
     * Pairs of type and receiver; a receiver appears at most once per type.
     */
    ArrayList receivers = new ArrayList();
    /**
     * Messages waiting for dispatch, at most one per type; guarded by its own monitor because
     * enqueue may run on any thread.
     */
    ArrayList pending;
    ArrayList listeners;
    private Context appContext;
    private Handler handler;
    /**
     * volatile so the double-checked lookup in getInstance sees a fully built instance.
     */
    private static volatile MessageBus instance;

    private MessageBus(Context ctx) {
        this.pending = new ArrayList();
        this.listeners = new ArrayList();
        this.appContext = ctx.getApplicationContext();
        this.handler = new DispatchHandler(this, this.appContext.getMainLooper());
    }

    public static MessageBus getInstance(Context ctx) {
        if (instance == null) {
            synchronized(MessageBus.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to an
                    // activity.
                    instance = new MessageBus(ctx.getApplicationContext());
                }
            }
        }

        return instance;
    }

    final void dispatchPending() {
        PlayerMessage[] pm = null;
        // Copying under the lock and delivering outside it lets receivers enqueue while being
        // called. Those messages land in the emptied list, and because the running message 1 is no
        // longer queued they get a fresh dispatch.
        synchronized(this.pending) {
            int count = this.pending.size();
            if (count == 0) {
                return;
            }

            pm = new PlayerMessage[count];
            this.pending.toArray(pm);
            this.pending.clear();
        }

        for(int index = 0; index < pm.length; ++index) {
            PlayerMessage msg = pm[index];

            // Messages are matched to receivers by type; a message with no matching receiver is
            // dropped.
            for(int i = 0; i < this.receivers.size(); ++i) {
                Registration reg = (Registration)this.receivers.get(i);
                if (reg.type == msg.type) {
                    reg.receiver.onMessage(this.appContext, msg);
                }
            }
        }

    }

    public void clearReceivers() {
        this.receivers.clear();
        // Also drops any queued dispatch request; pending messages stay in the list until the next
        // enqueue schedules a flush.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void registerReceiver(int type, MessageReceiver rec) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("registerReceiver must be called on UI thread");
        } else {
            // Registering the same receiver for the same type twice does nothing.
            for(int i = 0; i < this.receivers.size(); ++i) {
                Registration reg = (Registration)this.receivers.get(i);
                if (reg.type == type && reg.receiver == rec) {
                    return;
                }
            }

            Registration reg = new Registration(this);
            reg.type = type;
            reg.receiver = rec;
            this.receivers.add(reg);
        }
    }

    public void unregisterReceiver(MessageReceiver rec) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("unRegisterReceiver must be called on UI thread");
        } else {
            // Walks backward so that removing an element does not shift the ones still to be
            // checked. Every registration of the receiver is removed, whatever its type.
            for(int i = this.receivers.size(); i > 0; --i) {
                Registration reg = (Registration)this.receivers.get(i - 1);
                if (reg.receiver == rec) {
                    this.receivers.remove(i - 1);
                }
            }

        }
    }

    /**
     * Sends a message that carries only a type, with both arguments set to 0.
     */
    public void sendMessage(int type) {
        PlayerMessage pm = new PlayerMessage(type, 0, 0);
        this.enqueue(pm);
    }

    public void enqueue(PlayerMessage pm) {
        synchronized(this.pending) {
            // A pending message of the same type is replaced instead of queued twice.
            boolean exists = false;
            // Example: with pending [A, B], enqueuing a new B gives [A, newB], so the older B is
            // never delivered and the queue order is kept.
            int i = this.pending.size();

            while(i > 0) {
                PlayerMessage queued = (PlayerMessage)this.pending.get(i - 1);
                if (queued.type == pm.type) {
                    this.pending.set(i - 1, pm);
                    exists = true;
                    break;
                }

                --i;
            }

            if (!exists) {
                this.pending.add(pm);
            }
        }

        // Only one dispatch request is queued at a time, since one flush delivers everything
        // pending.
        if (!this.handler.hasMessages(1)) {
            this.handler.sendEmptyMessage(1);
        }

    }
}
