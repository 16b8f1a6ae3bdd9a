/*
 * Runs a chess engine binary as a child process and relays its output to the page. The constructor
 * copies the binary from raw resources into app storage on first use, makes it executable,
 * launches it and sets its Threads option to the processor count. After start(), run reads the
 * engine's stdout line by line and posts each line to the WebView's UI thread as a WorkerMessage.
 * postMessage writes command lines to the engine's stdin, and terminate sends stop and quit and
 * closes both streams.
 */
package chess.marpla.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Scanner;

public class StockfishWorker extends Thread {

    private BufferedReader reader;
    private BufferedWriter writer;
    private NativeWorkerProvider workerProvider;

    public String key;

    public StockfishWorker(NativeWorkerProvider workerProvider, String key) throws Exception {
        this.workerProvider = workerProvider;
        this.key = key;
        File sfExecutable;
        FileOutputStream os;
        byte[] data;
        int cores, read;

        String dirPath = workerProvider.context.getFilesDir().getPath();

        Runtime rt = Runtime.getRuntime();

        String sfPath = dirPath + "/stockfish_6_arm";

        // Extract the engine binary from the raw resources on first use
        sfExecutable = new File(sfPath);
        if (!sfExecutable.exists()) {
            // Written under a temporary name first, so that an interrupted copy is not taken for
            // the engine and the binary is extracted again on the next start.
            File partial = new File(sfPath + ".part");
            InputStream is = workerProvider.context.getResources().openRawResource(R.raw.stockfish_6_arm);
            os = new FileOutputStream(partial);

            try {
                data = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; data is copied in
                // 4096-byte chunks.
                while ((read = is.read(data)) > 0) {
                    os.write(data, 0, read);
                }
            } finally {
                os.close();
                is.close();
            }

            // waitFor makes chmod finish before the rename, so the final name only ever appears on
            // an executable file; 700 gives access to the app's own user only.
            rt.exec(new String[] {"/system/bin/chmod", "700", partial.getPath()}).waitFor();
            partial.renameTo(sfExecutable);
        }

        // The process's stdin and stdout become the command and output channels wrapped below.
        nativeApp = rt.exec(sfPath);

        OutputStream stdin = nativeApp.getOutputStream();
        InputStream stdout = nativeApp.getInputStream();

        reader = new BufferedReader(new InputStreamReader(stdout));
        writer = new BufferedWriter(new OutputStreamWriter(stdin));

        cores = rt.availableProcessors();
        // On an 8-core device this sends "setoption name Threads value 8".
        postMessage("setoption name Threads value " + cores);
    }

    @Override
    public void run() {
        String line;
        Scanner scanner = new Scanner(reader);
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            // WebView must be called on its UI thread, so each line is queued there instead of
            // being handled on this thread.
            workerProvider.webView.post(new WorkerMessage(workerProvider.webView, line, key));
        }
        // Reached once the engine closes its stdout, then the streams are shut down.
        terminate();
    }

    public void postMessage(String message) throws Exception {
        // Write errors are logged and not rethrown, so callers see no exception.
        try {
            // Each command is one newline-terminated line; flush sends it at once instead of
            // leaving it in the buffer.
            writer.write(message + "\n");
            writer.flush();
        } catch (Exception e) {
            Log.e("Console", "postMessage Exception: " + e.getMessage());
        }
    }

    public void terminate() {
        try {
            // stop ends any running search before quit exits the engine.
            writer.write("stop\n");
            writer.write("quit\n");
            writer.flush();
            writer.close();
            reader.close();
        } catch (Exception e) {
            Log.e("Console", "terminate Exception: " + e.getMessage());
        }
    }

    private Process nativeApp;
}
