/*
 * Reads an Excel workbook and applies it to a MySQL database. The "project" sheet drives one
 * UPDATE of a project row, and the "region" sheet drives a delete, update or insert for each of
 * its rows. main loads the workbook, then the driver, then opens a connection, and returns early
 * if any of these steps fails. The project pass stops unless the sheet's id matches the first id
 * read from the project table. The region pass collects every region id, then sorts each sheet row
 * by whether its id is in that list and whether its delete column says "yes"; both passes share
 * one connection and reuse stmt and rs, which each finally block closes.
 */
package edu.jhu.ece.webmill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * This file is used to update a WebMill database based on an input excel
 * spreadsheet file.
 * 
 * This file updates, deletes, and inserts entries based off the input
 * spreadsheet.
 * 
 * Usage is printed each time the main is run.
 * 
 */
public class updateProjectDetails {
	
	/**
	 * Takes at least three arguments: the workbook path, the MySQL user and the password; a
	 * fourth, optional argument replaces the default host/database string. The usage line is
	 * printed before the arguments are read.
	 */
	public static void main(String [ ] args) {
		System.out.println("");
		System.out.println("edu.jhu.ece.webmill.updateProjectDetails [In Excel File] [mysql-username] [mysql-password] [database string | optional]");
		System.out.println("");
		
		String excelFile = args[0];
		String username = args[1];
		String password = args[2];
		String database = "localhost/webMill";
		if (args.length > 3)
			database = args[3];
		
		HSSFWorkbook wb = null;
		
		Statement stmt;
		ResultSet rs;
		Connection conn;
		
		try {
			// POIFSFileSystem opens the OLE2 container of a binary .xls file, and HSSFWorkbook
			// parses the sheets inside it.
			InputStream input = new FileInputStream(excelFile);
			POIFSFileSystem fs = new POIFSFileSystem( input );
			wb = new HSSFWorkbook(fs);
			// These assignments sit in a try whose every catch returns, so stmt and rs are
			// definitely assigned later, which the finally blocks that read them need in order to
			// compile.
			stmt = null;
			rs = null;
			conn = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		try {
		  // Loading the class by name registers the MySQL driver with DriverManager, so
		  // getConnection can resolve the jdbc:mysql URL.
		  Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (Exception ex) {
			System.out.println("Unable to load MySQL driver");
			return;
		}
        
		try 
		{
			conn = DriverManager.getConnection("jdbc:mysql://" + database +"?" +
                    "user=" + username + "&password=" + password);
			
		} catch (SQLException ex){
		  // handle any errors
		System.out.println("SQLException: " + ex.getMessage());
		System.out.println("SQLState: " + ex.getSQLState());
		System.out.println("VendorError: " + ex.getErrorCode());
		return;
		}
		
		try {

		  stmt = conn.createStatement();
		  rs = stmt.executeQuery("SELECT id FROM project");

		  // Only the first row that the query returns is compared with the sheet.
		  rs.first();
		  
		  // Get the information from the spreadsheet
		  
		  HSSFSheet sheet = wb.getSheet("project");
		  
		  if (sheet == null) {
			  System.out.println("Missing sheet project");
			  return;
		  }
		  
		  // Indexes are zero-based, so row 1, cell 1 is cell B2, which holds the project id; a
		  // blank cell is created as numeric and reads as 0.
		  HSSFRow row = sheet.getRow(1);
		  HSSFCell cell = row.getCell(1);
		  if (cell == null)
			  cell = row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC);
		  
		  // The double is truncated to an int. For example, a sheet value of 3.0 against a
		  // database id of 3 continues, but against 4 stops before anything is written.
		  if (((int)cell.getNumericCellValue()) != rs.getInt("id")) {
		    System.out.println("Project ID's do not match");
		    return;
		  }
		  
		  cell.setCellValue(rs.getInt("id"));
		  
		  // Parameters are bound in parameter order, not row order: row 4 gives the title, row 3
		  // the description, row 2 the contact and row 1 the id.
		  PreparedStatement updateStatement = conn.prepareStatement(
		  		"UPDATE project SET title = ?, description = ?, contact = ? WHERE id = ? ");
		  
		  row = sheet.getRow(4);
		  cell = row.getCell(1);
		  if (cell == null)
			  cell = row.createCell(1, HSSFCell.CELL_TYPE_STRING);
		  updateStatement.setString(1, updateProjectData.cellStringValue(cell));
		  
		  row = sheet.getRow(3);
		  cell = row.getCell(1);
		  if (cell == null)
			  cell = row.createCell(1, HSSFCell.CELL_TYPE_STRING);
		  updateStatement.setString(2, updateProjectData.cellStringValue(cell));
		  
		  row = sheet.getRow(2);
		  cell = row.getCell(1);
		  if (cell == null)
			  cell = row.createCell(1, HSSFCell.CELL_TYPE_STRING);
		  updateStatement.setString(3, updateProjectData.cellStringValue(cell));
		  
		  row = sheet.getRow(1);
		  cell = row.getCell(1);
		  if (cell == null)
			  cell = row.createCell(1, HSSFCell.CELL_TYPE_NUMERIC);
		  // The WHERE id is read again from B2, which has already been checked against the
		  // database id.
		  updateStatement.setInt(4, (int)cell.getNumericCellValue());
		  
		  updateStatement.executeUpdate();
		  
		  System.out.println("Project status updated.");
		  
		} catch (SQLException ex){
		  // handle any errors
		System.out.println("SQLException: " + ex.getMessage());
		System.out.println("SQLState: " + ex.getSQLState());
		System.out.println("VendorError: " + ex.getErrorCode());
		return;
		} finally {
		  if (rs != null) {
		    try {
		      rs.close();
		    } catch (SQLException sqlEx) { } // ignore

		    rs = null;
		  }

		  if (stmt != null) {
		    try {
		      stmt.close();
		    } catch (SQLException sqlEx) { } // ignore

		    stmt = null;
		  }
		}
		System.out.println("");
		try {
			  stmt = conn.createStatement();
			  rs = stmt.executeQuery("SELECT id FROM region");

			  Vector<Integer> inDb = new Vector<Integer>();
			  
			  // Collects every region id so each sheet row can be sorted into update, delete or
			  // insert. first() is false on an empty table, which leaves the list empty.
			  if (rs.first())
			  while (!rs.isAfterLast()) {
				  inDb.add(rs.getInt("id"));
				  rs.next();
			  }
			  
			  // Get the information from the spreadsheet
			  
			  HSSFSheet sheet = wb.getSheet("region");
			  
			  if (sheet == null) {
				  System.out.println("Missing sheet region");
				  return;
			  }
			  
			  // Rows 0 and 1 are skipped. getLastRowNum is an inclusive zero-based index, so a
			  // last index of 5 visits rows 2 through 5, and rows that are absent come back null
			  // and are skipped.
			  for (int jRow = 2; jRow <= sheet.getLastRowNum(); jRow++) {
			  
				  HSSFRow row = sheet.getRow(jRow);
				  if (row == null)
					  continue;
				  
				  // Column 0 holds the region id; a blank cell yields id 0.
				  HSSFCell cell = row.getCell(0);
				  if (cell == null)
					  cell = row.createCell(0, HSSFCell.CELL_TYPE_NUMERIC);
				  
				  int id = (int)cell.getNumericCellValue();
				  System.out.println("Considering ID " + id);
			  
				  if (inDb.contains(id)) {
					  System.out.println(id + " is in database");
					  // Column 8 is the delete flag. A blank cell is filled with "no", and
					  // compareToIgnoreCase returns 0 for "yes", "Yes" or "YES".
					  cell = row.getCell(8);
					  if (cell == null) {
						  cell = row.createCell(8, HSSFCell.CELL_TYPE_STRING);
						  cell.setCellValue("no");
					  }
					  if (0 == ("yes").compareToIgnoreCase(cell.getStringCellValue())) {					  
						  // Delete region, tasks, results
						  
						  PreparedStatement deleteStatement = conn.prepareStatement(
						  "DELETE from region WHERE id = ?");
						  deleteStatement.setInt(1, id);
						  deleteStatement.executeUpdate();
						  System.out.println("DELETED REGION " + id);
						  
						  // Results are found through a join on task, so they must be deleted
						  // while this region's task rows still exist; deleting the tasks first
						  // would leave those results unmatched. The join does not read the region
						  // table, so removing the region row first does not affect it.
						  deleteStatement = conn.prepareStatement(
						  "delete result from result join task on " + 
						  "result.taskID = task.id where regionID = ?");
						  deleteStatement.setInt(1, id);
						  deleteStatement.executeUpdate();
						  System.out.println("DELETED RESULTS FOR REGION " + id);
						  
						  deleteStatement = conn.prepareStatement(
						  "DELETE from task WHERE regionID = ?");
						  deleteStatement.setInt(1, id);
						  deleteStatement.executeUpdate();
						  System.out.println("DELETED TASKS FOR REGION " + id);
					  } else {
						  // Sheet columns map as follows: 1 is the title, 2 the description, 3
						  // taskOrder, 4 reqAcc, 5 reqNum, 6 tutorialURL, and 7 the path of the
						  // logo file.
						  PreparedStatement updateStatement = conn.prepareStatement(
							"UPDATE region SET description = ?, logo = ?, " + 
							"taskOrder = ?, reqAcc = ?, reqNum = ?, title = ?, " +
							"tutorialURL = ? WHERE id = ? ");
						  cell = row.getCell(2);
						  if (cell == null)
							  cell = row.createCell(2, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(1, updateProjectData.cellStringValue(cell));
						  
						  cell = row.getCell(7);
						  if (cell == null)
							  cell = row.createCell(7, HSSFCell.CELL_TYPE_STRING);
						  
						  // Column 7 names a local file whose bytes are streamed into the logo
						  // column; its length from File is cast to int for setBinaryStream.
						  String filename = updateProjectData.cellStringValue(cell);
						  
						  File inFile = new File(filename);
						  
						  InputStream logoStream = new FileInputStream(filename);
			
						  updateStatement.setBinaryStream(2, logoStream, (int)inFile.length());
						  
						  cell = row.getCell(3);
						  if (cell == null)
							  cell = row.createCell(3, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(3, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(4);
						  if (cell == null)
							  cell = row.createCell(4, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(4, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(5);
						  if (cell == null)
							  cell = row.createCell(5, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(5, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(1);
						  if (cell == null)
							  cell = row.createCell(1, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(6, updateProjectData.cellStringValue(cell));
						  
						  cell = row.getCell(6);
						  if (cell == null)
							  cell = row.createCell(6, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(7, updateProjectData.cellStringValue(cell));
						  
						  updateStatement.setInt(8, id);
						  
						  updateStatement.executeUpdate();
						  // The stream is closed only after executeUpdate, because the driver
						  // reads it while the statement runs.
						  logoStream.close();
						  
						  System.out.println("UPDATED REGION " + id);
					  }
				  } else {
					  // A sheet id missing from the database is inserted unless its row is flagged
					  // for deletion, in which case only a warning is printed.
					  System.out.println(id + " is not in database");
					  cell = row.getCell(8);
					  if (cell == null) {
						  cell = row.createCell(8, HSSFCell.CELL_TYPE_STRING);
						  cell.setCellValue("no");
					  }
					  if (0 == ("yes").compareToIgnoreCase(cell.getStringCellValue())) {		
						  System.out.println("WARNING: THERE IS NOT REGION " + id + " TO DELETE.");		  
					  } else {
						  // The insert supplies the sheet id explicitly and binds parameters in
						  // the same order as the update, so the same column code fills both.
						  PreparedStatement updateStatement = conn.prepareStatement(
						  	"INSERT INTO region (description, logo, " + 
						    "taskOrder, reqAcc, reqNum, title, " +
						    "tutorialURL, id) values (?, ?, " + 
						    "?, ?, ?, ?, ?, ?)");
						  cell = row.getCell(2);
						  if (cell == null)
							  cell = row.createCell(2, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(1, updateProjectData.cellStringValue(cell));
						  
						  cell = row.getCell(7);
						  if (cell == null)
							  cell = row.createCell(7, HSSFCell.CELL_TYPE_STRING);
						  
						  String filename = updateProjectData.cellStringValue(cell);
						  
						  File inFile = new File(filename);
						  
						  InputStream logoStream = new FileInputStream(filename);
			
						  updateStatement.setBinaryStream(2, logoStream, (int)inFile.length());
						  
						  cell = row.getCell(3);
						  if (cell == null)
							  cell = row.createCell(3, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(3, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(4);
						  if (cell == null)
							  cell = row.createCell(4, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(4, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(5);
						  if (cell == null)
							  cell = row.createCell(5, HSSFCell.CELL_TYPE_NUMERIC);
						  updateStatement.setInt(5, (int)cell.getNumericCellValue());
						  
						  cell = row.getCell(1);
						  if (cell == null)
							  cell = row.createCell(1, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(6, updateProjectData.cellStringValue(cell));
						  
						  cell = row.getCell(6);
						  if (cell == null)
							  cell = row.createCell(6, HSSFCell.CELL_TYPE_STRING);
						  updateStatement.setString(7, updateProjectData.cellStringValue(cell));
						  
						  updateStatement.setInt(8, id);
						  
						  updateStatement.executeUpdate();
						  logoStream.close();
						  
						  System.out.println("ADDED REGION " + id);
					  }
				  }
			  }
			} catch (SQLException ex){
			  // handle any errors
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
			return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
			  // Closes the region query's result set and statement on every exit from the region
			  // pass.
			  if (rs != null) {
			    try {
			      rs.close();
			    } catch (SQLException sqlEx) { } // ignore

			    rs = null;
			  }

			  if (stmt != null) {
			    try {
			      stmt.close();
			    } catch (SQLException sqlEx) { } // ignore

			    stmt = null;
			  }
			}
	}
}
