/*
 * Starts the server process from a command line naming one directory. It logs a banner, checks the
 * argument count, reads bootstrap.properties from that directory, and passes configuration along a
 * fixed chain that ends in Embedded.run.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.errors.BootstrapException;
import com.telrevik.smartdocs.engine.errors.DBConfigurationException;
import com.telrevik.smartdocs.engine.errors.InitException;
import com.telrevik.smartdocs.engine.utils.Constants;
import com.telrevik.smartdocs.engine.utils.FailureMonitorLogManager;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.io.File;
import java.util.HashMap;

public class Bootstrap {

	/**
	 * Order matters: PostConfig gets the directory before DSConfig reads the file, and
	 * PreConfig.build needs the publisher_home value, which is null if the key is missing. Any
	 * argument count other than one exits with the syntax-error code.
	 */
	public static void main(String[] args) throws InitException, DBConfigurationException, BootstrapException {
		initMessages();
		if(args.length != 1) {
			LogManager.logger.info("Syntax Error");
			FailureMonitorLogManager.errorMonitorLogger.info("PUBLISHER-NG-FAILURE "+"Syntax Error");
			System.exit(Constants.EXITCODE_SYNTAX_ERROR);
		}
		String bootstrapDir = args[0];
		String bootstrapBaseFile = args[0] + File.separator	+ "bootstrap.properties";
		LogManager.logger.info("Bootstrapping from " + bootstrapBaseFile);
		PostConfig.initializeWith(bootstrapDir);
		HashMap<String, String> config = DSConfig .getDSConfigItems(bootstrapBaseFile);
		String publisherBaseDir = config.get("publisher_home");
		PreConfig.build(publisherBaseDir);
		HashMap dsProps = DSConfig.loadDSProps(config);
		Embedded.run(dsProps);
	}

	public static void initMessages() {
		LogManager.logger.info("Starting SmartDocs Preview Server(6.3)");
		LogManager.logger.info("Copyright(c) 2014-2020 Example Software Ltd.");
		LogManager.logger.info("All Rights Reserved.");
	}

}
