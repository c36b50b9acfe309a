-- The tables of one company's database (named as the company) that the engine updates.
-- Create the database, then run this file in it.

CREATE TABLE IF NOT EXISTS storage_reference (
    id BIGINT PRIMARY KEY,
    publish_status INT,
    file_page_count INT
);

CREATE TABLE IF NOT EXISTS backup_file (
    id BIGINT PRIMARY KEY,
    index_status INT,
    metadata_index_status INT
);

CREATE TABLE IF NOT EXISTS project_file (
    id BIGINT PRIMARY KEY,
    index_status INT,
    metadata_index_status INT
);

CREATE TABLE IF NOT EXISTS share_file (
    id BIGINT PRIMARY KEY,
    index_status INT,
    metadata_index_status INT
);

CREATE TABLE IF NOT EXISTS department_file (
    id BIGINT PRIMARY KEY,
    index_status INT,
    metadata_index_status INT
);

CREATE TABLE IF NOT EXISTS myfiles_file (
    id BIGINT PRIMARY KEY,
    index_status INT,
    metadata_index_status INT
);
