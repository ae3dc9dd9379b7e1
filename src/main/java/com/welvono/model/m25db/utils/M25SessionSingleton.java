/*
 * Keeps one Hibernate session for the whole program. getSession opens it lazily from
 * M25HibernateUtil's factory and opens a new one whenever it is missing or closed. Managers read
 * and write through getSession and then call closeSession to commit or roll back, so their next
 * call starts on a fresh session.
 */
package com.welvono.model.m25db.utils;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The one Hibernate session the managers of the local study database share.
 */
public class M25SessionSingleton {

    private static final M25SessionSingleton instance = new M25SessionSingleton();

    private Session session;

    public static M25SessionSingleton getInstance() {
        return instance;
    }

    public synchronized void setSession(Session session) {
        this.session = session;
    }

    /**
     * The shared session; a new one is opened when there is none or it was closed.
     */
    public synchronized Session getSession() {
        if (session == null || !session.isOpen()) {
            session = M25HibernateUtil.getSessionFactory().openSession();
        }
        return session;
    }

    /**
     * Commits (or rolls back) what the session holds and closes it.
     */
    public synchronized void closeSession(boolean commit) {
        // When no session is open there is nothing to end, so repeated calls do nothing.
        if (session == null || !session.isOpen()) return;
        try {
            Transaction tx = session.getTransaction();
            if (commit) {
                // A transaction is begun if none is active, so committing always flushes what the
                // session holds, even work done outside a transaction.
                if (!tx.isActive()) tx.begin();
                tx.commit();
            } else if (tx.isActive()) {
                tx.rollback();
            }
        } finally {
            // Runs even when commit or rollback throws, so the session is always closed and
            // cleared.
            session.close();
            session = null;
        }
    }
}
