-- Database of the webmill tools (edu.jhu.ece.webmill.*): the columns their SQL reads and writes.
-- No foreign keys: updateProjectDetails deletes a region before its tasks, an order that keys would refuse.
CREATE DATABASE IF NOT EXISTS webMill;
USE webMill;

CREATE TABLE project (
  id INT NOT NULL PRIMARY KEY,
  title VARCHAR(255),
  description TEXT,
  contact VARCHAR(255)
);

CREATE TABLE region (
  id INT NOT NULL PRIMARY KEY,
  title VARCHAR(255),
  description TEXT,
  logo MEDIUMBLOB,
  taskOrder INT,
  reqAcc INT,
  reqNum INT,
  tutorialURL VARCHAR(255)
);

CREATE TABLE slice (
  id INT NOT NULL PRIMARY KEY,
  guid VARCHAR(36),
  imageData MEDIUMBLOB,
  localizerImage MEDIUMBLOB,
  orientation VARCHAR(32),
  slice INT,
  subjectId VARCHAR(64),
  volumeId VARCHAR(64)
);

CREATE TABLE task (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  catchTrial BOOLEAN,
  exampleTrial BOOLEAN,
  guid VARCHAR(36),
  importance FLOAT,
  initialMask MEDIUMBLOB,
  notes VARCHAR(1024),
  probabilityMax FLOAT,
  probabilityMin FLOAT,
  truthResult MEDIUMBLOB,
  projectId INT,
  regionID INT,
  sliceID INT
);

CREATE TABLE result (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  result MEDIUMBLOB,
  timespent BIGINT,
  timestamp DATETIME,
  tutorial BOOLEAN,
  taskId INT,
  userId INT,
  metrics BLOB
);

-- The tools update the project but never create it: the database holds project 1.
INSERT INTO project (id) VALUES (1);
