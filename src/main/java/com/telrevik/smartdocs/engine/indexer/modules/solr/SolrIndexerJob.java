/*
 * Sends one document's search-index update to a SolrCloud collection, either a metadata-only or a
 * content-only atomic update, and reports the result as an int status code. run stores the
 * message, the ZooKeeper host and the config path in fields, then calls index. index reads those
 * fields, builds a SolrInputDocument of "set"/"add" field maps and submits it through a
 * CloudSolrClient opened for that call. run maps exceptions from index to distinct negative codes
 * and retries runtime failures a bounded number of times. Because this state lives in instance
 * fields, run must set it before index runs on the same object.
 */
package com.telrevik.smartdocs.engine.indexer.modules.solr;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.MemCache;
import com.telrevik.smartdocs.engine.preview.IndexerJob;
import com.telrevik.smartdocs.engine.utils.OsCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;

public class SolrIndexerJob implements IndexerJob{

	/**************** VARIABLES AND CONSTANTS **********/
	private final int DEFAULT_STATUS=-999;
	/**
	 * Negative values are failure codes returned by run, each EX_* code naming the exception type
	 * that was caught, while SUCCESS (1) marks a completed add.
	 */
	private final int ERROR=-1;
	private final int ERROR_NO_TEXTFILE=-2;
	private final int RETRY_FAILED=-3;
	private final int EX_MALFORMED_URL=-10;
	private final int EX_IO=-11;
	private final int EX_SOLR_SERVER=-12;
	private final int EX_FNF=-13;
	private final int EX_ENCODING=-14;
	private final int SUCCESS=1;
	/**
	 * Number of retries after a retriable failure; counting the first call, index runs at most
	 * four times per run.
	 */
	private final int RETRY_COUNT=3;
	/**
	 * ZooKeeper timeouts in milliseconds (30 s client session, 60 s connect), applied to each new
	 * client.
	 */
	private final int ZK_CLIENT_TIMEOUT=30000;
	private final int ZK_CONNECTION_TIMEOUT=60000;
	
	/**
	 * Set by index from the message and used to build the text file name.
	 */
	private Long docId;
	private String docExtension;
	/**
	 * ZooKeeper host string taken from the message in run; index passes it to the CloudSolrClient
	 * constructor.
	 */
	private String indexerIP;
	
	/**
	 * Path of the per-database property file, built in run and loaded again by index on every
	 * attempt.
	 */
	private String configXml;
	
	private ResourceAnalyzerMessageInfo resourceAnalyzerMessageInfo;
	
	private String DEFAULT_FORMAT="yyyy-MMM-dd HH:mm:ss";
	/**
	 * Formats the timestamp written into each indexedTime entry.
	 */
	private SimpleDateFormat simpleDateFormat= new SimpleDateFormat(DEFAULT_FORMAT);
	
	/**
	 * Suffixes appended to an indexedTime entry so that each entry shows which kind of update
	 * produced it.
	 */
	private static final String METADATA_UPDATE=" (Metadata)";
	private static final String CONTENT_UPDATE=" (content)";
	
	/**************** METHODS ***************/
	public SolrIndexerJob() {
		
	}

	/**
	 * Sets up the shared fields, then returns the status from index or, if it throws, a negative
	 * code chosen by exception type.
	 */
	@Override
	public int run(ResourceAnalyzerMessageInfo msgInfo, String mode) {
		resourceAnalyzerMessageInfo = msgInfo;
		LogManager.logger
				.info("SolrIndexerJob: The ResourceAnalyzerMessageInfo data obtained : "
						+ resourceAnalyzerMessageInfo.toString());
		
		indexerIP = resourceAnalyzerMessageInfo.getSearchEngineHost();
		
		String dbName=resourceAnalyzerMessageInfo.getDbName();
		
		// For example, indexer.path "/opt/idx" and dbName "sales" give "/opt/idx/conf/sales.xml"
		// with a Unix-style separator.
		configXml = MemCache.getInstance().give(dbName,"indexer.path") +File.separator+"conf"+ File.separator
				+ dbName + ".xml";

		// A load failure here is only logged; index loads the same file again and returns ERROR if
		// that load also fails.
		try {
			PropertyLoader.init(configXml);
		} catch (IOException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error(
					"INDEXER-FAILURE ", ex);
		}
		int indexStat = DEFAULT_STATUS;
		
		// UnsupportedEncodingException, FileNotFoundException and MalformedURLException are
		// subclasses of IOException, so their catches must stay ahead of the IOException catch, or
		// they would be unreachable and the class would not compile.
		try {
			LogManager.logger.info("SolrIndexerJob: Invoking indexer");
			indexStat = index(mode, resourceAnalyzerMessageInfo.isContentIndexRequired());
			LogManager.logger.info("SolrIndexerJob: Indexer jar: finished");

			return indexStat;
		} catch (UnsupportedEncodingException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE" + " Data Received: "
					+ resourceAnalyzerMessageInfo.toString() + " [UnsupportedEncodingException]: "
					+ ex.getMessage());

			return EX_ENCODING;
			
		}catch (FileNotFoundException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE" + " Data Received: "
					+ resourceAnalyzerMessageInfo.toString() + " [FileNotFoundException]: "
					+ ex.getMessage());

			return EX_FNF;
		} catch (MalformedURLException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE" + " Data Received: "
					+ resourceAnalyzerMessageInfo.toString() + " [MalformedURLException]: "
					+ ex.getMessage());

			return EX_MALFORMED_URL;
		} catch (IOException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE" + " Data Received: "
					+ resourceAnalyzerMessageInfo.toString() + " [IOException]: "
					+ ex.getMessage());

			return EX_IO;
		} catch (SolrServerException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE" + " Data Received: "
					+ resourceAnalyzerMessageInfo.toString() + " [SolrServerException]: "
					+ ex.getMessage());

			return EX_SOLR_SERVER;
		} catch (Exception ex) {
			// Only runtime failures and TextFileNotFoundException are retried; other exceptions,
			// including the plain Exception that index throws on a non-zero Solr status, return
			// ERROR at once.
			if (ex instanceof RuntimeException || ex instanceof TextFileNotFoundException) {
				int count = 0;
				// count rises before each attempt, so retries 1, 2 and 3 run and the loop breaks
				// after the third failure; the first retry that does not throw returns its status
				// unchanged, even when that status is ERROR.
				while (true) {
					
					try {
						count++;
						LogManager.logger.info("SolrIndexerJob: Retrial : "+count);
						int stat = index(mode, msgInfo.isContentIndexRequired());
						LogManager.logger.info("SolrIndexerJob: Retry succeeded.");
						return stat;
					} catch (Exception e) {
						LogManager.logger.error("SolrIndexerJob: Retrial failed : "+count, e);
						if (count == RETRY_COUNT)
							break;
					}
				}
				return RETRY_FAILED;
			} else {
				LogManager.logger.error(ex);
				FailureMonitorLogManager.errorMonitorLogger.error(
						"INDEXER-FAILURE ", ex);

				return ERROR;
			}
		}
	}
	
	
	/**
	 * Indexes the document in the search engine.
	 * The mode selects the text path of the content:
	 * BACKUP, PROJECT, MYFILES, SHARE, DEPARTMENT
	 * 
	 * */
	private int index(String mode, boolean isContentSearchRequired)
			throws UnsupportedEncodingException, FileNotFoundException, MalformedURLException, IOException, SolrServerException, TextFileNotFoundException, Exception {

		String sourcePath = null;
		
		try {
			// Loaded on each call so that retries read the file again; an IOException here becomes
			// ERROR instead of propagating, so run does not map this case to EX_IO.
			PropertyLoader.init(configXml);
		} catch (IOException ex) {
			LogManager.logger.error(ex);
			FailureMonitorLogManager.errorMonitorLogger.error("INDEXER-FAILURE ", ex);
			return ERROR;
		}
		// The collection name comes from this property, not from the message's dbName that was
		// used to build the config path.
		String dbName = PropertyLoader.get("database.name");
		
		LogManager.logger.info("SolrIndexerJob: Zookeeper URL -:" + indexerIP);
		LogManager.logger.info("mode = " + mode);
		
		// try-with-resources closes the client on every exit, including the early ERROR returns
		// below.
		try(final CloudSolrClient cloudSolrClient = new CloudSolrClient(indexerIP)){
			cloudSolrClient.setDefaultCollection("collection_"+dbName);
			cloudSolrClient.setZkClientTimeout(ZK_CLIENT_TIMEOUT);
			cloudSolrClient.setZkConnectTimeout(ZK_CONNECTION_TIMEOUT);
			LogManager.logger.info("SolrIndexerJob: collection_"+dbName);
			// id, documentId and resourceTypeId are added as plain values whichever branch runs;
			// the other fields use maps keyed by a Solr atomic-update modifier.
			SolrInputDocument doc= new SolrInputDocument();
			
			//UNIQUE ID
			doc.addField("id", resourceAnalyzerMessageInfo.getId());
			
			//DOCUMENT ID
			docId = resourceAnalyzerMessageInfo.getDocumentId();
			doc.addField("documentId", docId);
			
			//DOCUMENT TYPE ID
			doc.addField("resourceTypeId", resourceAnalyzerMessageInfo.getResourceTypeId());
			
			// Stays null unless the content branch runs.
			File txtFile = null;
			
				// Only one branch runs. Metadata-only and content-only updates are kept apart, and
				// any other flag combination sends nothing, so the stored document stays whole.
				if (resourceAnalyzerMessageInfo.isIndexRequired()
						&& !resourceAnalyzerMessageInfo.isContentIndexRequired()) {

					// FILE NAME
					Map<String, String> partialUpdateFileName = new HashMap<String, String>();
					// A single-entry map {"set": value} tells Solr to replace just this field, so
					// the update changes only the fields it names.
					partialUpdateFileName.put("set", resourceAnalyzerMessageInfo.getFileName());
					doc.addField("fileName", partialUpdateFileName);

					// TITLE
					Map<String, String> partialUpdateTitle = new HashMap<String, String>();
					partialUpdateTitle.put("set", resourceAnalyzerMessageInfo.getTitle());
					doc.addField("title", partialUpdateTitle);

					// DESCRIPTION
					Map<String, String> partialUpdateDescription = new HashMap<String, String>();
					partialUpdateDescription.put("set", resourceAnalyzerMessageInfo.getDescription());
					doc.addField("description", partialUpdateDescription);

					// AUTHOR
					Map<String, String> partialUpdateAuthor = new HashMap<String, String>();
					partialUpdateAuthor.put("set", resourceAnalyzerMessageInfo.getAuthor());
					doc.addField("author", partialUpdateAuthor);

					// FILE TYPE ID
					Map<String, Long> partialUpdateFileTypeId = new HashMap<String, Long>();
					partialUpdateFileTypeId.put("set", resourceAnalyzerMessageInfo.getFileTypeId());
					doc.addField("fileTypeId", partialUpdateFileTypeId);

					// FILE CATEGORY ID
					Map<String, Long> partialUpdateFileCategoryId = new HashMap<String, Long>();
					partialUpdateFileCategoryId.put("set", resourceAnalyzerMessageInfo.getFileCategoryId());
					doc.addField("fileCategoryId", partialUpdateFileCategoryId);

					// CONTAINER ID
					Map<String, Long> partialUpdateContainerId = new HashMap<String, Long>();
					partialUpdateContainerId.put("set", resourceAnalyzerMessageInfo.getContainerId());
					doc.addField("containerId", partialUpdateContainerId);

					// CONTAINER TYPE ID
					Map<String, Byte> partialUpdateContainerTypeId = new HashMap<String, Byte>();
					partialUpdateContainerTypeId.put("set", resourceAnalyzerMessageInfo.getContainerTypeId());
					doc.addField("containerTypeId", partialUpdateContainerTypeId);

					// LANGUAGE ID
					Map<String, Long> partialUpdateLanguageId = new HashMap<String, Long>();
					partialUpdateLanguageId.put("set", resourceAnalyzerMessageInfo.getLanguageId());
					doc.addField("languageId", partialUpdateLanguageId);

					// FILE SIZE
					Map<String, Long> partialUpdateFileSize = new HashMap<String, Long>();
					partialUpdateFileSize.put("set", resourceAnalyzerMessageInfo.getFileSize());
					doc.addField("fileSize", partialUpdateFileSize);

					// REVISION NUMBER
					Map<String, Long> partialUpdateRevisionNumber = new HashMap<String, Long>();
					partialUpdateRevisionNumber.put("set", resourceAnalyzerMessageInfo.getRevisionNumber());
					doc.addField("revisionNumber", partialUpdateRevisionNumber);

					// PAGE COUNT
					Map<String, Long> partialUpdatePageCount = new HashMap<String, Long>();
					partialUpdatePageCount.put("set", resourceAnalyzerMessageInfo.getPageCount());
					doc.addField("pageCount", partialUpdatePageCount);

					// CREATED BY ID
					Map<String, Long> partialUpdateCreatedById = new HashMap<String, Long>();
					partialUpdateCreatedById.put("set", resourceAnalyzerMessageInfo.getCreatedById());
					doc.addField("createdById", partialUpdateCreatedById);

					// CREATED DATE
					Map<String, Long> partialUpdateCreatedDate = new HashMap<String, Long>();
					partialUpdateCreatedDate.put("set", resourceAnalyzerMessageInfo.getPageCount());
					doc.addField("createdDate", resourceAnalyzerMessageInfo.getCreatedDate());

					// MODIFIED BY ID
					Map<String, Long> partialUpdateModifiedById = new HashMap<String, Long>();
					partialUpdateModifiedById.put("set", resourceAnalyzerMessageInfo.getModifiedById());
					doc.addField("modifiedById", partialUpdateModifiedById);

					// MODIFIED DATE
					Map<String, Long> partialUpdateModifiedDate = new HashMap<String, Long>();
					partialUpdateModifiedDate.put("set", resourceAnalyzerMessageInfo.getModifiedDate());
					doc.addField("modifiedDate", partialUpdateModifiedDate);

					// UPLOADED BY ID
					Map<String, Long> partialUpdateUploadedById = new HashMap<String, Long>();
					partialUpdateUploadedById.put("set", resourceAnalyzerMessageInfo.getUploadedById());
					doc.addField("uploadedById", partialUpdateUploadedById);

					// UPLOADED DATE
					Map<String, Long> partialUpdateUploadedDate = new HashMap<String, Long>();
					partialUpdateUploadedDate.put("set", resourceAnalyzerMessageInfo.getUploadedDate());
					doc.addField("uploadedDate", partialUpdateUploadedDate);

					// OS ACCESS DATE
					Map<String, Long> partialUpdateOsAccessDate = new HashMap<String, Long>();
					partialUpdateOsAccessDate.put("set", resourceAnalyzerMessageInfo.getOsAccessDate());
					doc.addField("osAccessDate", partialUpdateOsAccessDate);

					// OS CREATED DATE
					Map<String, Long> partialUpdateOsCreatedDate = new HashMap<String, Long>();
					partialUpdateOsCreatedDate.put("set", resourceAnalyzerMessageInfo.getOsCreatedDate());
					doc.addField("osCreatedDate", partialUpdateOsCreatedDate);

					// OS MODIFIED DATE
					Map<String, Long> partialUpdateOsModifiedDate = new HashMap<String, Long>();
					partialUpdateOsModifiedDate.put("set", resourceAnalyzerMessageInfo.getOsModifiedDate());
					doc.addField("osModifiedDate", partialUpdateOsModifiedDate);

					// ISSUE DATE
					Map<String, Long> partialUpdateIssueDate = new HashMap<String, Long>();
					partialUpdateIssueDate.put("set", resourceAnalyzerMessageInfo.getIssueDate());
					doc.addField("issueDate", partialUpdateIssueDate);

					// EXPIRE DATE
					Map<String, Long> partialUpdateExpireDate = new HashMap<String, Long>();
					partialUpdateExpireDate.put("set", resourceAnalyzerMessageInfo.getExpireDate());
					doc.addField("expireDate", partialUpdateExpireDate);

					// ADVANCED PROPERTY
					List<String> advProps = resourceAnalyzerMessageInfo.getAdvancedProperties();

					// A null list adds no fields; for each entry, AdvancedProperty supplies the
					// Solr field name and the value to set.
					if (null != advProps) {
						for (Iterator<String> iterator = advProps.iterator(); iterator.hasNext();) {
							String advProperty = iterator.next();
							AdvancedProperty ap = new AdvancedProperty(advProperty);
							Map<String, String> partialUpdateAdvProp = new HashMap<String, String>();
							partialUpdateAdvProp.put("set", ap.getPropertyValue());
							doc.addField(ap.getSolrFieldName(), partialUpdateAdvProp);
						}
					}

					// INDEXED TIME
					Map<String, String> partialUpdateIndexTime = new HashMap<String, String>();
					// "add" appends to indexedTime instead of replacing it, so repeated updates
					// build up a list of timestamped entries, here tagged " (Metadata)".
					partialUpdateIndexTime.put("add", simpleDateFormat.format(new Date()) + METADATA_UPDATE);
					doc.addField("indexedTime", partialUpdateIndexTime);

				} else if (!resourceAnalyzerMessageInfo.isIndexRequired()
						&& resourceAnalyzerMessageInfo.isContentIndexRequired() && isContentSearchRequired) {

					
					

					// If mode is null or matches none of the five names, sourcePath stays null and
					// the file path below begins with the text "null".
					if (null != mode)
						switch (mode) {
						case "BACKUP":
							sourcePath = PropertyLoader.get("document.text.path");
							break;
						case "PROJECT":
							sourcePath = PropertyLoader.get("project.text.path");
							break;
						case "MYFILES":
							sourcePath = PropertyLoader.get("myfile.text.path");
							break;
						case "SHARE":
							sourcePath = PropertyLoader.get("share.text.path");
							break;
						case "DEPARTMENT":
							sourcePath = PropertyLoader.get("department.text.path");
							break;
						default:
							break;
						}
					
					LogManager.logger.info("sourcepath = "+sourcePath);
					

					// For example, sourcePath "/data/txt" and docId 42 give "/data/txt/42.txt".
					String fileName = sourcePath + File.separator + docId + ".txt";
					LogManager.logger.info("SolrIndexerJob: file with ID:" + docId);
					txtFile = new File(fileName);
					LogManager.logger.info("SolrIndexerJob: file exist in this:" + txtFile.exists());
					// A missing file returns ERROR rather than throwing, so run returns that code
					// directly without retrying.
					if (!txtFile.exists()) {
						LogManager.logger
								.error("SolrIndexerJob: Text file (" + fileName + ") doesn't exist. Exitting");

						return ERROR;
					}
					InputStreamReader in = null;

					// The encoding is switched only on Windows; on any other OS the text file is
					// read as UTF-8.
					String encoding = "UTF-8";// Default Encoding

					// OS encodings will be handled here
					if (OsCheck.OSType.Windows == OsCheck.getOperatingSystemType()) {
						String name = resourceAnalyzerMessageInfo.getFileName();
						// Takes the text after the last dot, so "plan.v2.docx" yields "DOCX"; with
						// no dot, lastIndexOf returns -1 and the whole name is used, and a null
						// name throws NullPointerException, which run retries.
						docExtension = name.substring(name.lastIndexOf('.') + 1).toUpperCase();

						if ("DOC".equals(docExtension) || "DOCX".equals(docExtension) || "XLS".equals(docExtension)
								|| "XLSX".equals(docExtension) || "PPT".equals(docExtension)
								|| "PPTX".equals(docExtension)) // Text files of
																// these types
																// are read as
																// UTF-16LE
						{
							encoding = "UTF-16LE";
						} else if ("HWP".equals(docExtension)) {
							encoding = "EUC-KR";
						}
					}

					in = new InputStreamReader(new FileInputStream(txtFile), encoding);
					BufferedReader reader = new BufferedReader(in);

					String data = reader.readLine();

					StringBuilder sb = new StringBuilder("");

					// Each line is followed by one space, so line breaks become spaces and the
					// content ends with a space; an empty file yields an empty string.
					while (data != null) {
						sb.append(data).append(" ");
						data = reader.readLine();
					}

					// CONTENT
					Map<String, String> partialUpdateContent = new HashMap<String, String>();
					partialUpdateContent.put("set", sb.toString());
					doc.addField("content", partialUpdateContent);

					// INDEXED TIME
					Map<String, String> partialUpdateIndexTime = new HashMap<String, String>();
					// Same append as the metadata branch, but tagged " (content)".
					partialUpdateIndexTime.put("add", simpleDateFormat.format(new Date()) + CONTENT_UPDATE);
					doc.addField("indexedTime", partialUpdateIndexTime);

					in.close();
					reader.close();

					LogManager.logger.info("SolrIndexerJob: temp file Path :" + txtFile.getAbsolutePath());
					LogManager.logger.info("SolrIndexerJob: temp file Name :" + txtFile.getName());
					LogManager.logger.info("SolrIndexerJob:file exist in this:" + txtFile.exists());

				} else {
					LogManager.logger.error("SolrIndexerJob: Neither a metadata nor a content update is requested. Exiting");

					return ERROR;
				}
			
			
			LogManager.logger.info("SolrIndexerJob: Adding document to search engine.");
			UpdateResponse response = cloudSolrClient.add(doc);

			// Solr reports success as status 0; any other value is thrown as a plain Exception
			// instead of being returned as a code.
			if (response.getStatus() != 0) {
				LogManager.logger.error("Add doc to search engine failed." + response.getStatus());
				throw new Exception("Add doc to search engine failed." + response.getStatus());
			}
			
		} 
		
	// Reached only after a successful add, once the client has been closed.
	LogManager.logger.info("SolrIndexerJob: Indexing the doc OK.");
    
    return SUCCESS;
	
	}
	
}
