/*
 * Shared string and integer constants: configuration property keys, temp folder and file names,
 * RabbitMQ naming parts, database keys, and numeric ids for consumers, exit codes and queue
 * categories. Every member is public static final, so the class holds only values and has no
 * behavior.
 */
package com.telrevik.smartdocs.engine.utils;

public class Constants {
	/*
	 * Smart Docs-Specific Properties
	 */
	public static final String KEY_PUBLISHER_HOME_DIR = "publisher_home";
	public static final String KEY_COMPANY_HOME_DIR = "company_home";
	public static final String LOG_DIR = "log";
	public static final String CONF_DIR = "conf";

	// Temporary Folder Names
	public static final String TEMP_FOLDER_BACKUP = "temp_bkp";
	public static final String TEMP_FOLDER_PROJECT = "temp_proj";
	public static final String TEMP_FOLDER_MYFILE = "temp_myfile";
	public static final String TEMP_FOLDER_SHARE = "temp_share";
	public static final String TEMP_FOLDER_DEPT = "temp_dept";
	
	// Template
	public static final String TEMPLATE_FILE = "template.xml";
	
	// XML Extension
	public static final String XML_EXT = ".xml";

	/*
	 * RabbitMQ-Specific Properties
	 */
	// Connection Keys
	public static final String KEY_RMQ_HOST = "rmqHost";
	/**
	 * These are keys under which connection settings are looked up. DIRECT holds a value, not a
	 * key; "direct" matches the name of RabbitMQ's direct exchange type.
	 */
	public static final String KEY_RMQ_PORT = "rmqPort";
	public static final String KEY_VHOST = "vhost";
	public static final String KEY_USER = "user";
	public static final String KEY_PASSWORD = "password";
	public static final String DIRECT = "direct";

	// RabbitMQ Queue and Exchange Suffix
	public static final String PUBLISH_SUFFIX_QUEUE = "q";
	/**
	 * The single-letter suffixes and the "sd" prefix are name parts for queues and exchanges. How
	 * they are joined is left to the callers.
	 */
	public static final String PUBLISH_SUFFIX_EXCHANGE = "x";

	// RabbitMQ Queue and Exchange Prefix
	public static final String PUBLISH_PREFIX_EX_Q = "sd";

	/*
	 * Database-Specific Properties
	 */
	// Database Metadata Config Properties
	public static final String DB_HOST = "dbhost";
	/**
	 * Together with DB_HOST, these strings equal the HOST, USER and PASSWORD keys that
	 * RemoteDataSource reads from its configuration map.
	 */
	public static final String DB_USER = "dbuser";
	public static final String DB_PASSWORD = "dbpwd";
	/**
	 * DB_SD_PORT and KEY_SD_PORT below hold the same string, so either name reads the same
	 * property.
	 */
	public static final String DB_SD_PORT = "sdport";

	// Publishing
	public static final String KEY_SD_PORT = "sdport";

	// Request-specific Properties
	public static final String REQUEST_METHOD_POST = "post";
	public static final String REQUEST_PARAM_COMPANY = "company";
	public static final String KEY_INDEXER = "indexer";
	public static final String KEY_ANALYZER = "analyzer";

	// Publishing Consumer Ids
	public static final int PUBLISH_Q_CONSUMER = 1;
	/**
	 * Consumer ids run from 1 to 5 with no gaps. Each must stay distinct for the ids to tell
	 * consumers apart.
	 */
	public static final int DELETE_Q_CONSUMER = 2;
	public static final int IMAGE_Q_CONSUMER = 3;
	public static final int REPUBLISH_Q_CONSUMER = 4;
	public static final int METADATA_Q_CONSUMER = 5;

	// Exit Codes
	public static final int SUCCESS = 1;
	/**
	 * SUCCESS is 1, not 0, while failures are negative, so success cannot be tested as zero.
	 */
	public static final int FAILURE = -1;
	public static final int EXITCODE_SYNTAX_ERROR = -2;
	/**
	 * This is not an exit code, despite where it sits: it is a string named for the image exchange
	 * and queue.
	 */
	public static final String IMAGE_EX_Q_NAME = "image";
	
	// Queue Categories
	public static final int Q_CATEGORY_DOCUMENTS = 1;
	/**
	 * Queue category ids reuse the numbers 1 to 3 that also appear among consumer ids, so the two
	 * sets must not be mixed.
	 */
	public static final int Q_CATEGORY_IMAGES = 2;
	public static final int Q_CATEGORY_METADATA = 3;
}
