/*
 * Exercises four spreadsheet tools. testParseExcel runs inside this JVM with System.out captured.
 * updateProjectDetails, updateProjectData and reportProjectDetails each run as a separate Java
 * process through run, with the workbook path, user, password and database as arguments. Workbooks
 * are built with put and save, the image files they name are written by file into the same
 * temporary folder, and database state is set and read back over JDBC with update and query. Every
 * database test starts with resetDatabase, which skips the test when WEBMILL_DB is unset and
 * otherwise empties the shared tables.
 */
package edu.jhu.ece.webmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four webmill tools on workbooks written here. The database tests run against the server
 * named by WEBMILL_DB (host:port/database, the tools' fourth argument), WEBMILL_USER and
 * WEBMILL_PASSWORD, as .ci/run sets them, and are skipped when WEBMILL_DB is not set. Each tool
 * runs as its own program in a temporary folder, since image paths are relative to it.
 */
public class WebmillToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each value is read once when the class loads; they are null when unset, which resetDatabase
	 * checks.
	 */
	private static final String DB = System.getenv("WEBMILL_DB");
	private static final String USER = System.getenv("WEBMILL_USER");
	private static final String PASSWORD = System.getenv("WEBMILL_PASSWORD");

	@Test
	public void parseExcelPrintsColumnCOfEveryRow() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("first");
		// Row 0 has a number in column C (index 2), row 1 has text there, row 2 has only column A
		// and so prints Empty, and row 3 has a boolean, printed as unsupported.
		put(sheet, 0, 2, 3.5);
		put(sheet, 1, 2, "hello");
		put(sheet, 2, 0, "no column C");
		put(sheet, 3, 2, true);
		// The real stream is restored in finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			testParseExcel.main(new String[] {save(wb, "book.xls")});
		} finally {
			System.setOut(out);
		}
		// endsWith ignores anything printed before the rows, and removing \r makes the check
		// independent of line endings.
		assertTrue(buf.toString().replace("\r", "").endsWith("Row #0\n\tCell #2\n\t3.5\nRow #1\n\tCell #2\n\thello\n"
				+ "Row #2\n\tEmpty\nRow #3\n\tCell #2\n\tunsuported cell type\n"));
	}

	@Test
	public void updateProjectDetailsUpdatesProjectAndAddsAndDeletesRegions() throws Exception {
		resetDatabase();
		file("logo1.png", "LOGO1");
		file("logo2.png", "LOGO2");
		// Project 1 with two regions, neither of them flagged for deletion.
		run("updateProjectDetails", save(details(1, null), "details.xls"));
		assertEquals("1,Brain,Cortex labels,Ann", query("SELECT id, title, description, contact FROM project"));
		// Region columns run id, title, description, the logo file's bytes, the three numbers and
		// the URL.
		assertEquals("1,Left,left side,LOGO1,1,80,5,http://t/1;2,Right,right side,LOGO2,2,90,6,http://t/2",
				query("SELECT * FROM region ORDER BY id"));

		// Gives each region a task and each task a result, so a deletion has dependent rows to
		// clear.
		update("INSERT INTO task (id, regionID) VALUES (7, 1), (8, 2)", "INSERT INTO result (taskId) VALUES (7), (8)");
		// Region 2 is flagged "yes": it must go together with its task 8 and that task's result,
		// while region 1's task 7 stays.
		run("updateProjectDetails", save(details(1, "yes"), "delete.xls"));
		assertEquals("1", query("SELECT id FROM region"));
		assertEquals("7", query("SELECT id FROM task"));
		assertEquals("7", query("SELECT taskId FROM result"));

		// A workbook for project 7 against project 1 in the database is refused with a message and
		// leaves the rows as they were; the process must still exit with 0.
		String out = run("updateProjectDetails", save(details(7, null), "other.xls"));
		assertTrue(out.contains("Project ID's do not match"));
		assertEquals("1", query("SELECT id FROM region"));
	}

	@Test
	public void updateProjectDetailsReadsAMissingTextCellAsEmpty() throws Exception {
		resetDatabase();
		file("logo1.png", "LOGO1");
		file("logo2.png", "LOGO2");
		HSSFWorkbook wb = details(1, null);
		// Project row 2 holds the contact, and region rows 2 and 3 hold regions 1 and 2.
		HSSFRow contact = wb.getSheet("project").getRow(2), left = wb.getSheet("region").getRow(2),
				right = wb.getSheet("region").getRow(3);
		contact.removeCell(contact.getCell(1));
		left.removeCell(left.getCell(6)); // tutorial URL
		right.removeCell(right.getCell(2)); // description
		String book = save(wb, "details.xls");
		run("updateProjectDetails", book); // inserts the regions
		// The missing contact is stored as an empty string; a NULL would print as null in query's
		// output.
		assertEquals("Brain,Cortex labels,", query("SELECT title, description, contact FROM project"));
		assertEquals("1,left side,;2,,http://t/2", query("SELECT id, description, tutorialURL FROM region ORDER BY id"));
		// The stored fields are overwritten so the second run must restore them from the workbook,
		// proving the update path also reads missing cells as empty.
		update("UPDATE region SET description = 'x', tutorialURL = 'x'");
		run("updateProjectDetails", book); // updates them
		assertEquals("1,left side,;2,,http://t/2", query("SELECT id, description, tutorialURL FROM region ORDER BY id"));
	}

	@Test
	public void updateProjectDataAddsAndDeletesSlicesAndRebalancesTasks() throws Exception {
		resetDatabase();
		// An example task already in the database shares project 1, region 1 with the new one.
		update("INSERT INTO task (id, exampleTrial, projectId, regionID, sliceID) VALUES (40, 1, 1, 1, 2)");
		run("updateProjectData", save(slices(null), "slices.xls"));
		assertEquals("1,IMG1,LOC1,axial,30,S01,V1;2,IMG2,LOC2,coronal,31,S02,V1",
				query("SELECT id, imageData, localizerImage, orientation, slice, subjectId, volumeId FROM slice ORDER BY id"));
		// The new task for slice 1 comes from the spec "1-1-EC". The two tasks in project 1,
		// region 1 split the range 0..1: the new one gets 0.5..1 and task 40 gets 0..0.5.
		assertEquals("1,1,MASK,first,TRUTH,0.5,1,1,1,1;null,1,null,null,null,0,0.5,1,1,2",
				query("SELECT catchTrial, exampleTrial, initialMask, notes, truthResult, probabilityMin,"
						+ " probabilityMax, projectId, regionID, sliceID FROM task ORDER BY sliceID"));

		// One result per task, so deleting a task has a result to remove as well.
		update("INSERT INTO result (taskId) SELECT id FROM task");
		run("updateProjectData", save(slices("yes"), "delete.xls"));
		// Slice 1 was flagged, so its task and result go too, and task 40, now alone, spans 0..1
		// again.
		assertEquals("2", query("SELECT id FROM slice"));
		assertEquals("40,0,1", query("SELECT id, probabilityMin, probabilityMax FROM task"));
		assertEquals("40", query("SELECT taskId FROM result"));
	}

	@Test
	public void updateProjectDataWithoutTasksLeavesTheTaskPassesQuiet() throws Exception {
		resetDatabase();
		HSSFWorkbook wb = slices(null);
		HSSFRow first = wb.getSheet("slices").getRow(2);
		// Column 9 holds the task spec. Without it no task is created, and the output must not
		// mention SQLException.
		first.removeCell(first.getCell(9)); // no task spec
		String out = run("updateProjectData", save(wb, "slices.xls"));
		assertFalse(out, out.contains("SQLException"));
		assertEquals("1;2", query("SELECT id FROM slice ORDER BY id"));
		assertEquals("", query("SELECT id FROM task"));
	}

	@Test
	public void updateProjectDataDeletesAMarkedTaskUnderAForeignKeyFromItsResults() throws Exception {
		resetDatabase();
		// A database whose results keep their task by a foreign key (the shipped schema has none).
		update("INSERT INTO task (id, exampleTrial, projectId, regionID) VALUES (5, 0, 1, 1), (6, 0, 1, 1)", "INSERT INTO result (taskId) VALUES (5), (6)",
				"ALTER TABLE result ADD CONSTRAINT result_task FOREIGN KEY (taskId) REFERENCES task (id)");
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			wb.createSheet("slices");
			// Sheet task-1-1 covers project 1, region 1. Row 2 is task 5, flagged "yes" in column
			// 13; row 3 is task 6, unflagged.
			HSSFSheet tasks = wb.createSheet("task-1-1");
			put(tasks, 2, 0, 5);
			put(tasks, 2, 13, "yes");
			put(tasks, 3, 0, 6);
			String out = run("updateProjectData", save(wb, "tasks.xls"));
			assertFalse(out, out.contains("SQLException"));
		} finally {
			// The constraint and its index are dropped in finally, so later tests see the usual
			// schema even if this one fails.
			update("ALTER TABLE result DROP FOREIGN KEY result_task, DROP INDEX result_task");
		}
		assertEquals("6,0,1", query("SELECT id, probabilityMin, probabilityMax FROM task"));
		assertEquals("6", query("SELECT taskId FROM result"));
	}

	@Test
	public void reportIsReadBackUnchangedByTheUpdateTools() throws Exception {
		resetDatabase();
		// No regions, tasks, slices or results: the workbook is still written.
		String empty = run("reportProjectDetails", "empty.xls");
		assertFalse(empty, empty.contains("Exception"));
		assertTrue(new File(tmp.getRoot(), "empty.xls").exists());
		// Text subject and volume ids, and no results yet.
		update("UPDATE project SET title = 'Brain', description = 'Cortex', contact = 'Ann' WHERE id = 1",
				"INSERT INTO region VALUES (1, 'Left', 'left side', 'LOGO', 1, 80, 5, 'http://t/1')",
				"INSERT INTO slice VALUES (3, 'g', 'IMG', 'LOC', 'axial', 30, 'S01', 'V1')",
				"INSERT INTO task (id, catchTrial, exampleTrial, initialMask, notes, truthResult, probabilityMin,"
						+ " probabilityMax, projectId, regionID, sliceID) VALUES (5, 1, 1, 'MASK', 'n', 'TRUTH', 0, 1, 1, 1, 3)");
		// One row now exists in every table except result.
		String out = run("reportProjectDetails", "report.xls");
		assertFalse(out, out.contains("Exception"));
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(tmp.getRoot(), "report.xls")));
		for (String name : new String[] {"project", "region", "task-1-1", "slices", "results"})
			assertTrue(name, wb.getSheet(name) != null);
		// Exported files are named from ids and slice fields: slice 3, subject S01, volume V1 and
		// slice number 30 give imageData_3_subS01_volV1_sl30.png.
		assertEquals("LOGO", read("regionLogos/RegionLogo_1.png"));
		assertEquals("IMG", read("slices/imageData_3_subS01_volV1_sl30.png"));
		assertEquals("LOC", read("slices/localizerImage_3_subS01_volV1_sl30.png"));
		assertEquals("MASK", read("task-1-1/InitialMask_5_reg1_sl3.png"));
		assertEquals("TRUTH", read("task-1-1/TruthResult_5_reg1_sl3.png"));

		// Checksums taken before and after feeding the report back through both update tools must
		// match, so the round trip changes no table.
		String before = query("CHECKSUM TABLE project, region, slice, task, result");
		run("updateProjectDetails", "report.xls");
		run("updateProjectData", "report.xls");
		assertEquals(before, query("CHECKSUM TABLE project, region, slice, task, result"));
	}

	/** project sheet with the given id; region sheet with two regions, the second flagged by deleteSecond. */
	private static HSSFWorkbook details(int projectId, String deleteSecond) {
		// Data rows start at sheet row 2. Region columns are id, title, description, three
		// numbers, URL and logo file, with the delete flag in column 8 only on the second region.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet project = wb.createSheet("project");
		put(project, 1, 1, projectId);
		put(project, 2, 1, "Ann");
		put(project, 3, 1, "Cortex labels");
		put(project, 4, 1, "Brain");
		HSSFSheet region = wb.createSheet("region");
		Object[][] rows = {{1, "Left", "left side", 1, 80, 5, "http://t/1", "logo1.png"},
				{2, "Right", "right side", 2, 90, 6, "http://t/2", "logo2.png", deleteSecond}};
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				put(region, r + 2, c, rows[r][c]);
		return wb;
	}

	/** slices sheet with two slices, the first with a 1-1-EC task and masks, flagged by deleteFirst. */
	private HSSFWorkbook slices(String deleteFirst) throws Exception {
		// Writes the six image files first. Column 8 is the delete flag, 9 the task spec, 10 the
		// notes, and 11 and 12 the mask and truth files; the second slice has none of these.
		for (String name : new String[] {"IMG1", "LOC1", "IMG2", "LOC2", "MASK", "TRUTH"})
			file(name + ".png", name);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("slices");
		Object[][] rows = {{1, null, "IMG1.png", "LOC1.png", "axial", 30, "S01", "V1", deleteFirst, "1-1-EC", "first", "MASK.png", "TRUTH.png"},
				{2, null, "IMG2.png", "LOC2.png", "coronal", 31, "S02", "V1"}};
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				put(sheet, r + 2, c, rows[r][c]);
		return wb;
	}

	private static void put(HSSFSheet sheet, int r, int c, Object value) {
		// An existing row is reused, so several cells can share one row. A null value creates no
		// cell at all, which is how an absent flag is left blank; every number is stored as a
		// double.
		HSSFRow row = sheet.getRow(r) != null ? sheet.getRow(r) : sheet.createRow(r);
		if (value instanceof String)
			row.createCell(c).setCellValue((String) value);
		else if (value instanceof Boolean)
			row.createCell(c).setCellValue((Boolean) value);
		else if (value != null)
			row.createCell(c).setCellValue(((Number) value).doubleValue());
	}

	private String save(HSSFWorkbook wb, String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f.getPath();
	}

	/**
	 * Content is plain text so it can be compared as a string after the tools copy it into and out
	 * of the database.
	 */
	private void file(String name, String content) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), content.getBytes("UTF-8"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
	}

	/** Runs a tool as its own program in the temporary folder; returns what it printed. */
	private String run(String tool, String workbook) throws Exception {
		// The child uses the test's own java and class path, runs in the temporary folder so
		// relative image paths resolve, and merges stderr into stdout.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "edu.jhu.ece.webmill." + tool, workbook, USER, PASSWORD, DB)
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full output pipe.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		// A nonzero exit fails the test and reports what the tool printed.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	private void resetDatabase() throws Exception {
		// The check runs before any database access, so a test without WEBMILL_DB is skipped
		// rather than failed.
		Assume.assumeTrue("WEBMILL_DB not set", DB != null);
		// The project row itself stays and only its text columns are cleared, so project 1 is
		// still there for the tools.
		update("DELETE FROM region", "DELETE FROM slice", "DELETE FROM task", "DELETE FROM result",
				"UPDATE project SET title = NULL, description = NULL, contact = NULL");
	}

	private static Connection connect() throws Exception {
		// DB is host:port/database, appended directly to the MySQL JDBC prefix.
		return DriverManager.getConnection("jdbc:mysql://" + DB, USER, PASSWORD);
	}

	private static void update(String... sql) throws Exception {
		// The statements run in the given order on one connection.
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String s : sql)
				st.executeUpdate(s);
		}
	}

	/** Rows joined by ";", columns by ",". */
	private static String query(String sql) throws Exception {
		// No rows give an empty string, as several tests expect; a NULL column appends the text
		// null.
		StringBuilder sb = new StringBuilder();
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				if (sb.length() > 0)
					sb.append(';');
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? "," : "").append(rs.getString(i));
			}
		}
		return sb.toString();
	}
}
