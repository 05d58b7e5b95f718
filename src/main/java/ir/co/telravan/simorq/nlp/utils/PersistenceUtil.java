/*
 * Gives access to the JPA persistence unit "data" through one factory, created on the first call
 * and reused afterwards. It also opens plain JDBC connections with the same URL and credentials as
 * that factory, and builds statements with a set fetch size. A checked exception from opening a
 * connection is thrown on without being declared.
 */
package ir.co.telravan.simorq.nlp.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class PersistenceUtil {

	private static EntityManagerFactory entityManagerFactory;

	/**
	 * Returns a single instance of {@link EntityManagerFactory}.
	 */
	public static EntityManagerFactory getEntityManagerFactory() {
		// Later calls return the same factory.
		if (entityManagerFactory == null) {
			entityManagerFactory = Persistence.createEntityManagerFactory("data");
		}

		return entityManagerFactory;
	}

	/**
	 * Returns a new instance of {@link EntityManager}.
	 */
	public static EntityManager createEntityManager() {
		return getEntityManagerFactory().createEntityManager();
	}

	/**
	 * Opens a new connection outside the EntityManager, with auto-commit off and the
	 * read-uncommitted isolation level, so the caller must commit and close it.
	 */
	public static Connection openConnection(EntityManager entityManager) {
		try {
			Map<String, Object> properties = entityManager.getEntityManagerFactory().getProperties();
			Connection con = DriverManager.getConnection((String) properties.get("javax.persistence.jdbc.url"),
					(String) properties.get("javax.persistence.jdbc.user"), (String) properties.get("javax.persistence.jdbc.password"));

			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			return con;
		} catch (Throwable e) {
			throw sneakyRethrow(e);
		}
	}

	/**
	 * Creates a forward-only, updatable statement; the fetch size tells the driver how many rows
	 * to fetch per round trip.
	 */
	public static Statement createForwardStatement(Connection con, int fetchSize) throws SQLException {
		Statement s = con.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_UPDATABLE);
		s.setFetchSize(fetchSize);

		return s;
	}

	public static Statement createStatement(Connection con, int fetchSize) throws SQLException {
		Statement s = con.createStatement();
		s.setFetchSize(fetchSize);

		return s;
	}

	/**
	 * Because T is erased, the cast has no runtime check and a checked exception is thrown
	 * unchanged; the RuntimeException return type lets callers write "throw sneakyRethrow(e)".
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
		throw (T) t;
	}
}
