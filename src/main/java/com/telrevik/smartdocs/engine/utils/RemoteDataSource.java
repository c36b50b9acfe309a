/*
 * Lazily builds one process-wide c3p0 connection pool for a MySQL load-balanced URL and hands out
 * pooled connections. On its first call, getInstance reads settings through DSConfig and passes
 * the resulting map to the private constructor, which configures the pool. A failure inside the
 * constructor becomes a DBConfigurationException. Later calls return the same instance.
 */
package com.telrevik.smartdocs.engine.utils;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.telrevik.smartdocs.engine.core.DSConfig;
import com.telrevik.smartdocs.engine.errors.DBConfigurationException;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class RemoteDataSource {
	private static RemoteDataSource datasource;
	/**
	 * These are map keys for the connection settings; their strings equal Constants.DB_HOST,
	 * DB_USER and DB_PASSWORD.
	 */
	private static final String HOST = "dbhost";
	private static final String USER = "dbuser";
	private static final String PASSWORD = "dbpwd";
	/**
	 * The pool holds between 5 and 20 connections, and the statement cache is capped at 180 across
	 * the pool.
	 */
	private static final int MIN_POOL_SIZE = 5;
	private static final int ACQUIRE_INC_SIZE = 5;
	private static final int MAX_POOL_SIZE = 20;
	private static final int MAX_STMT = 180;

	private ComboPooledDataSource cpds;

	/**
	 * "loadBalanceBlacklistTimeout=60000" : a host that goes down is
	 * blacklisted for a minute and no more connections are made to it.
	 */
	private static final String JDBC_DRIVER = "com.mysql.jdbc.Driver";
	private static final String JDBC_URL = "jdbc:mysql:loadbalance://";
	private final String SELECT = "select 1";

	private RemoteDataSource(HashMap<String, String> map)
			throws DBConfigurationException {
		try {
			cpds = new ComboPooledDataSource();
			cpds.setDriverClass(JDBC_DRIVER);
			cpds.setJdbcUrl(JDBC_URL + map.get(HOST)
					+ "?loadBalanceBlacklistTimeout=60000");
			cpds.setUser(map.get(USER));
			cpds.setPassword(map.get(PASSWORD));
			cpds.setMinPoolSize(MIN_POOL_SIZE);
			cpds.setMaxPoolSize(MAX_POOL_SIZE);
			cpds.setMaxStatements(MAX_STMT);
			// Each checkout runs "select 1" first, so a dead connection is not handed to the
			// caller.
			cpds.setTestConnectionOnCheckout(true);
			cpds.setPreferredTestQuery(SELECT);
			// c3p0 diagnostics go to cdps.log in the working directory. Opening that file can
			// throw, and the catch below handles it.
			cpds.setLogWriter(new PrintWriter("cdps.log"));
			LogManager.logger.info("Connection url in this:" + cpds.getJdbcUrl());
			LogManager.logger.info("Connection url User Name:" + cpds.getUser());
		} catch (Exception e) {
			LogManager.logger.error(e);
			throw new DBConfigurationException("DB Configuration failed.");
		}
	}

	public static synchronized RemoteDataSource getInstance() throws DBConfigurationException {

		// The whole method is synchronized, so concurrent first calls build only one pool.
		if (datasource == null) {
			HashMap<String, String> config = DSConfig.getConfiguration();
			HashMap dsProps = DSConfig.loadDSProps(config);
			datasource = new RemoteDataSource(dsProps);
			return datasource;
		} else {
			return datasource;
		}
	}

	public Connection getConnection()
			throws SQLException {
		// The logged count is read before this checkout takes place.
		LogManager.logger
				.info("Conn count: " + cpds.getNumConnectionsAllUsers());

		return this.cpds.getConnection();
	}
}
