/*
 * Configures and serves the Hibernate session factory for the local H2 database. It also offers
 * two helpers that work in M25SessionSingleton's shared session: a native-query read by column
 * conditions and a write guarded by free disk space. Properties start with built-in defaults, and
 * loadProperties overlays the file's values. It must run before the first getSessionFactory call,
 * because the factory is built once from the properties present then. With hbm2ddl set to update,
 * Hibernate creates or alters tables to match the five annotated entity classes.
 */
package com.welvono.model.m25db.utils;

import com.welvono.common.model.objects.DiagnosisObject;
import com.welvono.common.model.objects.ECGObject;
import com.welvono.common.model.objects.MedAddressObject;
import com.welvono.common.model.objects.MedPersonalObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.model.exceptions.CriticalFreeSpaceException;
import com.welvono.model.exceptions.NotEnoughFreeSpaceException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import javax.persistence.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The local study database "M25": an H2 file database through Hibernate; the schema comes from the entities.
 * Settings: res/m25db.properties of the program folder; these defaults are the same settings.
 */
public class M25HibernateUtil {

    public static final String PROPERTIES_FILE = "res/m25db.properties";
    /**
     * 10 << 20 = 10 × 1,048,576 = 10,485,760 bytes (10 MiB); the normal limit below is 100 MiB.
     */
    private static final long CRITICAL_FREE_SPACE = 10L << 20;
    private static final long ENOUGH_FREE_SPACE = 100L << 20;

    private static final Properties properties = new Properties();
    private static SessionFactory sessionFactory;

    static {
        properties.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        // A relative URL, so the database files sit under ./db in the working directory, the same
        // directory whose free space write checks.
        properties.setProperty("hibernate.connection.url", "jdbc:h2:./db/m25");
        properties.setProperty("hibernate.connection.username", "sa");
        properties.setProperty("hibernate.connection.password", "");
        properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
    }

    /**
     * Keys in the file replace the defaults, and keys it lacks keep their defaults. A missing file
     * is passed on as FileNotFoundException with the defaults intact; any other read error becomes
     * IllegalStateException.
     */
    public static void loadProperties() throws FileNotFoundException {
        try (InputStream in = new FileInputStream(PROPERTIES_FILE)) {
            properties.load(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized so two threads can't build two factories; changes to properties after the first
     * build have no effect.
     */
    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            sessionFactory = new Configuration().addProperties(properties)
                    .addAnnotatedClass(DiagnosisObject.class).addAnnotatedClass(ECGObject.class)
                    .addAnnotatedClass(MedAddressObject.class).addAnnotatedClass(MedPersonalObject.class)
                    .addAnnotatedClass(StudyObject.class).buildSessionFactory();
        }
        return sessionFactory;
    }

    /**
     * Rows of an entity whose columns (named as the properties) meet the conditions: each key is a property, each
     * value the condition fragment the caller wrote after it (e.g. " = 'x'").
     */
    public static <T> List<T> read(Class<T> type, Map<String, String> criteria) {
        // The table name comes from the entity's @Table annotation; an entity without that
        // annotation throws NullPointerException here.
        StringBuilder sql = new StringBuilder("select * from " + type.getAnnotation(Table.class).name());
        // glue changes from " where " to " and " after the first condition. Example: {id: "= 5",
        // name: "like 'A%'"} gives "select * from T where id = 5 and name like 'A%'". An empty map
        // reads every row, and conditions follow the map's iteration order.
        String glue = " where ";
        for (Map.Entry<String, String> condition : criteria.entrySet()) {
            sql.append(glue).append(condition.getKey()).append(' ').append(condition.getValue());
            glue = " and ";
        }
        // The results are entities managed by the shared session and stay attached until that
        // session is closed.
        return M25SessionSingleton.getInstance().getSession().createNativeQuery(sql.toString(), type).getResultList();
    }

    /**
     * Stores an object (inserted or updated by its id) in the shared session: the object given becomes the stored
     * instance and carries its id.
     */
    public static void write(Object object, boolean commit) throws CriticalFreeSpaceException, NotEnoughFreeSpaceException {
        // Checked before any database work: under 10 MiB is critical, and under 100 MiB is not
        // enough. For example, 50 MiB free throws NotEnoughFreeSpaceException, and nothing is
        // written in either case.
        long free = new File(".").getUsableSpace();
        if (free < CRITICAL_FREE_SPACE) throw new CriticalFreeSpaceException("Free disk space is critically low: " + free + " bytes");
        if (free < ENOUGH_FREE_SPACE) throw new NotEnoughFreeSpaceException("Not enough free disk space: " + free + " bytes");
        Session session = M25SessionSingleton.getInstance().getSession();
        Transaction tx = session.getTransaction();
        // Joins a transaction that is already running, so several writes with commit false can be
        // committed together by a final write with commit true.
        if (!tx.isActive()) tx.begin();
        session.saveOrUpdate(object);
        // Without a commit, the changes are flushed inside the open transaction; they are visible
        // to this session's queries but not yet committed.
        if (commit) tx.commit();
        else session.flush();
    }
}
