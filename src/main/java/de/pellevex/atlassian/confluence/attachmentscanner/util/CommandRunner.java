/*
 * Runs an external command on one file and stores its exit code and standard output in public
 * fields that callers read after runCmd returns. The argument list is the command, then the
 * parameters split on single spaces, then the file name. Standard output goes to a temporary file
 * that is read back after the process ends. Standard error goes to the host process's own error
 * stream.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRunner {

	private static final Logger log = LoggerFactory
			.getLogger(CommandRunner.class);
	public int returncode;
	public String processOutput;
	private int MAX_WAIT_SECONDS = 30;
	
	private List<String> parameters = new ArrayList<String>();

	public CommandRunner(String cmd, String parameters, String filename) {
		this.parameters.add(cmd);
		// Splitting "-a -b" gives [cmd, "-a", "-b", file], while "-a  -b" with two spaces adds an
		// empty argument between them. An empty string adds nothing.
		if(!parameters.isEmpty()) {
			for( String parm : parameters.split(" ")) {
				this.parameters.add(parm);
			}
		}
		this.parameters.add(filename);
	}

	public void runCmd() {
		log.warn("Running command: " + parameters );
		ProcessBuilder pBuilder = new ProcessBuilder(this.parameters);


		Process p;
		File output = null;
		try {
			// Sending output to a file instead of a pipe means a process with a lot of output
			// cannot block on a full pipe while this thread waits.
			output = File.createTempFile("scanner", ".out");
			p = pBuilder.redirectOutput(output).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// After a timeout the process is killed, and the second waitFor below then waits for
			// it to exit and reports its exit code.
			if (!p.waitFor(MAX_WAIT_SECONDS, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				log.error("Process did not finish within "+MAX_WAIT_SECONDS+" seconds.");
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(output)));

			String line;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder
						.append(System.getProperty("line.separator"));
				log.debug("process output: " + line);
			}
			reader.close();
			this.processOutput = stringBuilder.toString();
			// The process has already finished at this point, so this only collects its exit code.
			this.returncode = p.waitFor();
			log.warn("output: " + processOutput);
			log.warn("exitcode: " + returncode);
		} catch (IOException | InterruptedException e) {
			log.warn("Exception: " + e.getMessage());
			e.printStackTrace();
			// On an exception processOutput is not assigned, and -1 marks the run as failed for
			// the listener's non-zero check.
			this.returncode = -1;
		} finally {
			// Deletes the temporary output file whether the run succeeded or not.
			if (output != null) {
				output.delete();
			}
		}
	}

}
