/*
 * Uploads an image in fixed-size chunks, one request per chunk, behind a progress form the user
 * can cancel. uploadStream works out the chunk count, shows the form and starts a worker thread
 * whose run reads one chunk and sends it. Each reply reaches onMessage, which updates the progress
 * and starts a new worker for the next chunk until all bytes are sent. Without a user id the
 * chunks go out as request 62; with one they go out as request 137 and carry the token from the
 * first reply. Cancelling disposes the form, which the worker and the reply handler check before
 * going on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUploader implements Runnable, ResultCallback, TickListener {

	protected BaseScreen2 uploadForm;
	private final CellItem cancelCommand;
	private final ProgressBar progressBar;
	private final BaseItem progressText;
	private int chunkSize;
	/**
	 * Bytes taken so far; run advances it before reading, and it sets the next chunk's index and
	 * size.
	 */
	private long bytesSent;
	private int chunkCount;
	private long totalBytes;
	private InputStream input;
	private final Long userId;
	/**
	 * Null until the first reply of a request-137 upload supplies it in data[1].
	 */
	private Long uploadToken;	

	public PhotoUploader() {
		this(null);
	}

	public PhotoUploader(Long userId) {
		this.uploadToken = null;
		// Chunk size in bytes from configuration, 30720 when unset.
		this.chunkSize = Config.getInt("image.upload.chunksize", 30720);
		this.cancelCommand = new CellItem(23, 1, this);
		this.progressBar = new ProgressBar(0);
		this.progressBar.reset();
		this.progressText = DialogHelper.createEmptyTextBox();
		this.progressText.setEditable(false);
		this.progressText.setStyle(ThemeDefaults.tooltipStyle);
		this.progressText.setSpacing(BaseScreen2.getDefaultSpacing());
		this.uploadForm = DialogHelper.createProgressForm(this.progressText, new CellItem[] { cancelCommand }, this.progressBar);
		this.userId = userId;
	}

	public void uploadBytes(byte[] data) {
		// Null or empty data starts nothing: no form and no thread.
		if (data == null || data.length == 0) {
			return;
		}
		this.uploadStream(data.length, new ByteArrayInputStream(data));
	}

	public void uploadStream(long totalBytes, InputStream input) {
		this.input = input;
		this.totalBytes = totalBytes;
		// Rounds the chunk count up: 70000 bytes in 30720-byte chunks gives 2, and 2 * 30720 =
		// 61440 < 70000 raises it to 3.
		this.chunkCount = (int)(this.totalBytes / this.chunkSize);
		if (this.chunkCount * this.chunkSize < this.totalBytes) {
			this.chunkCount ++;
		}
		// Shows half of the first chunk as started, e.g. 15360 of 70000 bytes, which is 21
		// percent.
		this.showProgress(Math.min(this.chunkSize, this.totalBytes) / 2L, this.totalBytes);
		DialogHelper.showScreen(this.uploadForm, false);
		this.startWorker();
	}

	// reads and sends the next chunk
	public void run() {
		// The chunk index follows from the bytes already taken, e.g. 61440 / 30720 = 2 for the
		// third chunk.
		int index = (int)(bytesSent / chunkSize);
		int size;
		byte[] chunk;
		if (bytesSent + chunkSize <= this.totalBytes) {
			size = chunkSize;
		}
		else {
			// The last chunk takes what remains, e.g. 70000 - 61440 = 8560 bytes.
			size = (int)(this.totalBytes - this.bytesSent);
		}
		chunk = new byte[size];
		bytesSent+=size;
		try {
			StreamUtil.readFully(input, chunk);
			// The stream is closed once the last chunk has been read.
			if (bytesSent >= totalBytes) {
				StreamUtil.close(input);
			}
			Object data[];
			// A new upload sends [index, count] and the chunk; an upload for a user sends [userId,
			// index, count], the token (null on the first chunk) and the chunk.
			if (isNewUpload()) {
				data = new Object[] {
						new Long[] { new Long(index),new Long(chunkCount) 
						},chunk
				};
			}
			else {
				data = new Object[] {
						new Long[] { userId,new Long(index),new Long(chunkCount) 
						}, uploadToken ,chunk
				};			
			}
			// A cancel during the read stops here without sending.
			if (this.uploadForm.isDisposed()) {
				StreamUtil.close(this.input);
				return;
			}
			MainController.getInstance().network.sendRequest(new Long(isNewUpload() ? 62L : 137L), data, this);
		}
		catch (IOException e) {
			// A read failure disposes the form and reports message 402.
			if (uploadForm != null)  {
				uploadForm.dispose();
			}
			showErrorAndStop(402);
		}
	}

	private void startWorker() {
		new Thread(this).start();
	}

	private void showProgress(long done, long total) {
		if (done > total) {
			done = total;
		}
		// Percent of the total, e.g. 61440 of 70000 bytes gives 87.
		this.progressBar.setProgress((int)(done * 100L / total));
		this.progressBar.repaint();
        // Message 400 gets both sizes in whole kilobytes, rounded down, e.g. 61440 and 70000 bytes
        // give 60 and 68.
        progressText.setText(MainController.getInstance().getFormattedString(400,new String[] {String.valueOf(done/1024), String.valueOf(total/1024)}));
		this.progressText.repaint();
	}

	public final void onResult(ItemHolder event,CellItem command) {
		// Cancel only disposes the form; the running worker or the next reply sees the disposed
		// form, closes the stream and stops.
		if (command == cancelCommand) {
			uploadForm.dispose();
		}
	}

    public final void onMessage(Long command, Object[] data) {
        Long code = (Long)data[0];
        // A reply that arrives after a cancel only closes the stream.
        if (this.uploadForm.isDisposed()) {
            StreamUtil.close(this.input);
            return;
        }
        int messageId = -1;
        // A new upload fails only on code ONE; an upload for a user maps codes TWO, FIVE, SIX,
        // SEVEN, NINE and 10 to messages. Any other code counts as success and leaves messageId at
        // -1.
        if (isNewUpload()) {
            if (code.equals(CommandTask.ONE)) {
                messageId = 402;
            }
        }
        else {
            if (CommandTask.TWO.equals(code)) {
                messageId = 402;
            }
            else {
                if (CommandTask.FIVE.equals(code)) {
                    messageId = 509;
                }
                else {
                    if (CommandTask.SIX.equals(code)) {
                        messageId = 509;
                    }
                    else {
                        if (CommandTask.SEVEN.equals(code)) {
                            messageId = 512;
                        }
                        else {
                            if (CommandTask.NINE.equals(code)) {
                                messageId = 511;
                            }
                            else {
                                if ((new Long(10L)).equals(code)) {
                                    messageId = 600;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The token is taken once, from the first reply of an upload for a user, and is sent with
        // every later chunk.
        if (!isNewUpload() && uploadToken == null) {
            uploadToken = (Long)data[1];
        }
        if (messageId < 0) {
            this.showProgress(this.bytesSent, this.totalBytes);
            Tracer tracer;
            // Each chunk is sent from a fresh thread, started only after the previous chunk's
            // reply.
            if (bytesSent < totalBytes) {
                startWorker();
            }
            else {
                // A completed upload is recorded as a finished photo-upload trace before the form
                // closes.
                ActionHandle handle = (tracer = MainController.getInstance().network.getTracer()).begin(MainController.SYSTEM_STAT);
                tracer.end(handle, "photo-upload");
                uploadForm.dispose();
            }
        }
        else {
            uploadForm.dispose();
            showErrorAndStop(messageId);
            StreamUtil.close(this.input);
        }
    }
	
	public final void onTimeout() {
		uploadForm.dispose();
		StreamUtil.close(this.input);
		showErrorAndStop(507);
	}	
	
	public final void onError(long code) {
		uploadForm.dispose();
		StreamUtil.close(this.input);
		showErrorAndStop(402);
	}
	
	/**
	 * Records an aborted photo-upload trace and shows the message; the callers dispose the form
	 * themselves.
	 */
	private static void showErrorAndStop(int messageId) {
		Tracer tracer;
		ActionHandle handle = (tracer = MainController.getInstance().network.getTracer()).begin(MainController.SYSTEM_STAT);
		tracer.abort(handle, "photo-upload");
        DialogHelper.showMessage(MainController.getInstance().getString(messageId));
	}
	
	private boolean isNewUpload() {
		return userId == null;
	}
}
