/*
 * Carries one resource's details between components as a plain serializable holder: where the
 * target database and server are, how to reach the main file store and a separate thumbnail store,
 * which processing steps are asked for, and the file's identity, sizes, owners, dates and
 * descriptive text. Each field is set and read only through its own getter and setter. These
 * accessors do no checks, add no defaults and make no copies, so a value is exactly what the last
 * caller stored. toString gives a one-line dump for logging in which the storage user name,
 * password and key are masked.
 */
package com.telrevik.sd.core.type;

import java.io.Serializable;
import java.util.List;

public class ResourceAnalyzerMessageInfo implements Serializable {

    /**
     * Fixed at 1 so Java serialization does not derive a version from the class shape; adding a
     * field keeps older streams readable, with the new field left null or false when they are
     * read.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Text that toString prints in place of the storage user name, password and key, so those
     * three values do not reach log output through that method.
     */
    private static final String HIDDEN_DATA = "***";
    
    /**
     * Routing details for the message; toString prints both unmasked.
     */
    private String dbName;
    private String serverPath;

    /**
     * Connection details for the main file store; of these five, only type and URL appear in clear
     * in toString, and the other three are masked.
     */
    private String storageType;
    private String storageUrl;
    private String storageUserName;
    private String storagePassword;
    private String storageKey;

    private String searchEngineHost;

    /**
     * Primitive flags default to false, so a message built without calling their setters reads as
     * false for all four.
     */
    private boolean imageFile;
    private boolean contentIndexRequired;
    private boolean publishRequired;
    private boolean indexRequired;

    /**
     * Wrapper types from here on, so an unset value is null rather than 0; unboxing one into a
     * primitive throws NullPointerException, and toString prints it as the text null.
     */
    private String id;
    private Long documentId;
    /**
     * Byte wrapper, so stored values are limited to -128..127, as with containerTypeId below.
     */
    private Byte resourceTypeId;
    private String fileName;
    private Long fileTypeId;
    private Long fileCategoryId;
    private Long containerId;
    private Byte containerTypeId;
    private Long languageId;
    /**
     * Two sizes set independently; nothing in this class keeps fileSize and fileVersionSize
     * consistent with each other.
     */
    private Long fileSize;
    private Long fileVersionSize;
    private Long revisionNumber;
    private Long pageCount;
    private Long createdById;
    /**
     * Dates are held as Long numbers rather than date objects; this class stores them without
     * conversion or range checks.
     */
    private Long createdDate;
    private Long uploadedById;
    private Long uploadedDate;
    private Long issueDate;
    private Long expireDate;
    private String title;
    private String description;
    private String author;
    private Integer messageSource;

    private Long modifiedById;
    private Long modifiedDate;
    private Long osAccessDate;
    /**
     * Three further date values kept apart from createdDate and modifiedDate; like those, they are
     * stored as given.
     */
    private Long osCreatedDate;
    private Long osModifiedDate;
    /**
     * Stored by reference, so getAdvancedProperties hands back this same list and edits through it
     * change the message; serializing the message also needs the list implementation itself to be
     * serializable.
     */
    private List<String> advancedProperties;
    
    /*
    for thumbnails: 
     */
    private String thumbnailStorageType;
    /**
     * Credentials for the thumbnail store, kept apart from the main storage fields; none of these,
     * nor storageRefId, appear in toString output.
     */
    private String thumbnailStorageUrl;
    private String thumbnailStorageUserName;
    private String thumbnailStoragePassword;
    private Long storageRefId;

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getStorageUrl() {
        return storageUrl;
    }

    public void setStorageUrl(String storageUrl) {
        this.storageUrl = storageUrl;
    }

    public String getStorageUserName() {
        return storageUserName;
    }

    public void setStorageUserName(String storageUserName) {
        this.storageUserName = storageUserName;
    }

    /**
     * Returns the stored password in plain form; only toString masks it, so code that logs this
     * getter's result directly prints the real value.
     */
    public String getStoragePassword() {
        return storagePassword;
    }

    public void setStoragePassword(String storagePassword) {
        this.storagePassword = storagePassword;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getSearchEngineHost() {
        return searchEngineHost;
    }

    public void setSearchEngineHost(String searchEngineHost) {
        this.searchEngineHost = searchEngineHost;
    }

    /**
     * Boolean getters use the is prefix, which the JavaBeans convention reads as property
     * imageFile.
     */
    public boolean isImageFile() {
        return imageFile;
    }

    public void setImageFile(boolean imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isContentIndexRequired() {
        return contentIndexRequired;
    }

    public void setContentIndexRequired(boolean contentIndexRequired) {
        this.contentIndexRequired = contentIndexRequired;
    }

    public boolean isPublishRequired() {
        return publishRequired;
    }

    public void setPublishRequired(boolean publishRequired) {
        this.publishRequired = publishRequired;
    }

    public boolean isIndexRequired() {
        return indexRequired;
    }

    public void setIndexRequired(boolean indexRequired) {
        this.indexRequired = indexRequired;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Byte getResourceTypeId() {
        return resourceTypeId;
    }

    public void setResourceTypeId(Byte resourceTypeId) {
        this.resourceTypeId = resourceTypeId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileTypeId() {
        return fileTypeId;
    }

    public void setFileTypeId(Long fileTypeId) {
        this.fileTypeId = fileTypeId;
    }

    public Long getFileCategoryId() {
        return fileCategoryId;
    }

    public void setFileCategoryId(Long fileCategoryId) {
        this.fileCategoryId = fileCategoryId;
    }

    public Long getContainerId() {
        return containerId;
    }

    public void setContainerId(Long containerId) {
        this.containerId = containerId;
    }

    public Byte getContainerTypeId() {
        return containerTypeId;
    }

    public void setContainerTypeId(Byte containerTypeId) {
        this.containerTypeId = containerTypeId;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getFileVersionSize() {
        return fileVersionSize;
    }

    public void setFileVersionSize(Long fileVersionSize) {
        this.fileVersionSize = fileVersionSize;
    }

    public Long getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(Long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public Long getPageCount() {
        return pageCount;
    }

    public void setPageCount(Long pageCount) {
        this.pageCount = pageCount;
    }

    public Long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(Long createdById) {
        this.createdById = createdById;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getUploadedById() {
        return uploadedById;
    }

    public void setUploadedById(Long uploadedById) {
        this.uploadedById = uploadedById;
    }

    public Long getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(Long uploadedDate) {
        this.uploadedDate = uploadedDate;
    }

    public List<String> getAdvancedProperties() {
        return advancedProperties;
    }

    /**
     * Keeps the caller's list reference as is; passing null makes toString print
     * advancedProperties=null.
     */
    public void setAdvancedProperties(List<String> advancedProperties) {
        this.advancedProperties = advancedProperties;
    }

    public String getThumbnailStorageType() {
        return thumbnailStorageType;
    }

    public void setThumbnailStorageType(String thumbnailStorageType) {
        this.thumbnailStorageType = thumbnailStorageType;
    }

    public String getThumbnailStorageUrl() {
        return thumbnailStorageUrl;
    }

    public void setThumbnailStorageUrl(String thumbnailStorageUrl) {
        this.thumbnailStorageUrl = thumbnailStorageUrl;
    }

    public String getThumbnailStorageUserName() {
        return thumbnailStorageUserName;
    }

    public void setThumbnailStorageUserName(String thumbnailStorageUserName) {
        this.thumbnailStorageUserName = thumbnailStorageUserName;
    }

    public String getThumbnailStoragePassword() {
        return thumbnailStoragePassword;
    }

    public void setThumbnailStoragePassword(String thumbnailStoragePassword) {
        this.thumbnailStoragePassword = thumbnailStoragePassword;
    }

    public Integer getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(Integer messageSource) {
        this.messageSource = messageSource;
    }

    public Long getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Long languageId) {
        this.languageId = languageId;
    }

    public Long getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Long issueDate) {
        this.issueDate = issueDate;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Long getModifiedById() {
        return modifiedById;
    }

    public void setModifiedById(Long modifiedById) {
        this.modifiedById = modifiedById;
    }

    public Long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Long getOsAccessDate() {
        return osAccessDate;
    }

    public void setOsAccessDate(Long osAccessDate) {
        this.osAccessDate = osAccessDate;
    }

    public Long getOsCreatedDate() {
        return osCreatedDate;
    }

    public void setOsCreatedDate(Long osCreatedDate) {
        this.osCreatedDate = osCreatedDate;
    }

    public Long getOsModifiedDate() {
        return osModifiedDate;
    }

    public void setOsModifiedDate(Long osModifiedDate) {
        this.osModifiedDate = osModifiedDate;
    }

    /**
     * Builds a bracketed list of name=value pairs in field-declaration order, leaving out the
     * thumbnail fields and storageRefId. For a message with nothing set the output is [
     * dbName=null, serverPath=null, ... , advancedProperties=null ], with the four flags shown as
     * false.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(" dbName=").append(dbName).append(",");
        sb.append(" serverPath=").append(serverPath).append(",");
        sb.append(" storageType=").append(storageType).append(",");
        sb.append(" storageUrl=").append(storageUrl).append(",");
        // These three entries print the mask even when the field is null, so the output does not
        // reveal whether the credentials were set.
        sb.append(" storageUserName=").append(HIDDEN_DATA).append(",");
        sb.append(" storagePassword=").append(HIDDEN_DATA).append(",");
        sb.append(" storageKey=").append(HIDDEN_DATA).append(",");
        sb.append(" searchEngineHost=").append(searchEngineHost).append(",");

        sb.append(" imageFile=").append(imageFile).append(",");
        sb.append(" contentIndexRequired=").append(contentIndexRequired).append(",");
        sb.append(" publishRequired=").append(publishRequired).append(",");
        sb.append(" indexRequired=").append(indexRequired).append(",");

        sb.append(" id=").append(id).append(",");
        sb.append(" documentId=").append(documentId).append(",");
        sb.append(" resourceTypeId=").append(resourceTypeId).append(",");
        sb.append(" fileName=").append(fileName).append(",");
        sb.append(" fileTypeId=").append(fileTypeId).append(",");
        sb.append(" fileCategoryId=").append(fileCategoryId).append(",");
        sb.append(" containerId=").append(containerId).append(",");
        sb.append(" containerTypeId=").append(containerTypeId).append(",");
        sb.append(" languageId=").append(languageId).append(",");
        sb.append(" fileSize=").append(fileSize).append(",");
        sb.append(" fileVersionSize=").append(fileVersionSize).append(",");
        sb.append(" revisionNumber=").append(revisionNumber).append(",");
        sb.append(" pageCount=").append(pageCount).append(",");
        sb.append(" createdById=").append(createdById).append(",");
        sb.append(" createdDate=").append(createdDate).append(",");
        sb.append(" uploadedById=").append(uploadedById).append(",");
        sb.append(" uploadedDate=").append(uploadedDate).append(",");
        sb.append(" issueDate=").append(issueDate).append(",");
        sb.append(" expireDate=").append(expireDate).append(",");
        sb.append(" title=").append(title).append(",");
        sb.append(" description=").append(description).append(",");
        sb.append(" author=").append(author).append(",");
        sb.append(" messageSource=").append(messageSource).append(",");
        sb.append(" modifiedById=").append(modifiedById).append(",");
        sb.append(" modifiedDate=").append(modifiedDate).append(",");
        sb.append(" osAccessDate=").append(osAccessDate).append(",");
        sb.append(" osCreatedDate=").append(osCreatedDate).append(",");
        sb.append(" osModifiedDate=").append(osModifiedDate).append(",");
        // The last entry has no trailing comma; the closing " ]" follows it directly.
        sb.append(" advancedProperties=").append(advancedProperties);
        sb.append(" ]");
        return sb.toString();
    }

    /**
     * Accessors for storageRefId, a nullable Long that toString does not print.
     */
    public Long getStorageRefId() {
        return storageRefId;
    }

    public void setStorageRefId(Long storageRefId) {
        this.storageRefId = storageRefId;
    }

}
