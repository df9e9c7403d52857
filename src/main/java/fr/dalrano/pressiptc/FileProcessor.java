/*
 * Runs one pass of an image pipeline for a ProcessingService. It picks the next JPEG that is not
 * yet skipped or processed, then writes IPTC data, adds a GPS position, renames, uploads by FTP,
 * saves a thumbnail and deletes the source, as the shooting settings ask. Each step's done flag is
 * stored per file in service.logEntries and log.txt, so a file retried on a later pass resumes
 * where it stopped. A pass ends by reposting this object at once when the file is complete,
 * reposting it after 5 s when it is not, or stopping the service. As upload listener, it turns
 * FTPUploader progress and error events into broadcasts, notifications and log lines, and reports
 * an error event back to run through uploadError.
 */
package fr.dalrano.pressiptc;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

final class FileProcessor implements FTPUploadErrorListener,
		FTPUploadProgressListener, Runnable {

	/**
	 * Shared with every FileProcessor built for the service; the file queue, the retry counters,
	 * the GPS state and the log maps all live there, so a new instance sees earlier progress.
	 */
	final ProcessingService service;

	// Set by onError during an upload.
	private boolean uploadError;

	FileProcessor(ProcessingService processingService) {
		this.service = processingService;
	}

	/**
	 * Returns the first candidate, in listing order, that is neither skipped nor processed, and
	 * sets service.pendingCount to the number of such candidates, the returned one included.
	 * Example: a, b, c with b processed returns a and leaves pendingCount at 2. Returns null when
	 * nothing is left.
	 */
	private File findNextFile() {
		this.service.pendingCount = 0;

		File[] lFiles = new File[0];
		// A watched directory wins over the file list. Directory entries are filtered to JPEGs
		// here, list entries only have their nulls dropped.
		if (this.service.imageDirectory != null) {
			lFiles = this.service.imageDirectory.listFiles(new JpegFileFilter(
					this));
		} else if (this.service.fileList != null
				&& this.service.fileList.size() > 0) {

			int lLength = this.service.fileList.size();
			ArrayList<File> lFileList = new ArrayList<File>();

			for (int i = 0; i < lLength; i++) {
				File lFile = this.service.fileList.get(i);
				if (lFile == null)
					continue;

				lFileList.add(lFile);
			}

			// The empty array only fixes the element type; toArray allocates one of the list's
			// size.
			lFiles = lFileList.toArray(lFiles);
		}

		File lFileToProcess = null;
		// listFiles gives null when the directory can't be listed, which is treated like an empty
		// folder.
		if (lFiles != null && lFiles.length > 0) {
			boolean lFileFound = false;
			int lLength = lFiles.length;
			for (int i = 0; i < lLength; i++) {
				File lFile = lFiles[i];

				if (this.service.isFileSkipped(lFile)
						|| this.service.isFileProcessed(lFile)) {
					continue;
				}

				if (!lFileFound) {
					lFileToProcess = lFile;
					lFileFound = true;
				}

				this.service.pendingCount++;
			}
		}

		return lFileToProcess;
	}

	@Override
	public void onError(FTPUploadErrorEvent event, String pResult) {
		this.uploadError = true;
		Intent lIntent = new Intent();
		lIntent.setAction("fr.dalrano.pressiptc.ProcessingService");
		lIntent.putExtra("fr.dalrano.pressiptc.ProcessingService.UPLOAD_ERROR", "error");
		this.service.sendBroadcast(lIntent);

		Resources lRessources = this.service.getResources();
		String lMessage = lRessources.getString(R.string.ftp_transfer_error)
				.replaceAll("\\#\\#filename\\#\\#", Matcher.quoteReplacement(event.message))
                .replaceAll("\\#\\#server\\#\\#", this.service.ftpServer.getName() + " ["
						+ this.service.ftpServer.getData("host") + "]");
		// Only error code 2 adds the extra unable-to-transfer line.
		if (event.errorCode == 2) {
			lMessage += "\n "
					+ lRessources
							.getString(R.string.ftp_unable_to_transfer_file);
		}

		// Save in user log
		this.service.appendToLog("userLog.txt",
                "<font color='#ff4444'>" + lMessage
						+ "</font>");

		// Save in detailed user log
		this.service.appendToLog("detailedUserLog.txt",
                "<font color='#ff4444'>" + lMessage
						+ "</font>");

		// Update the notification
		this.service.showNotification(ProcessingService.NOTIFICATION_ACTION_FTP_UPLOAD_ERROR, -1, null);
	}

	@Override
	public void onProgress(FTPUploadProgressEvent event, String pResult) {
		Intent lIntent = new Intent();
		lIntent.setAction("fr.dalrano.pressiptc.ProcessingService");
		// Update progress parameters
		long lPourcentage = 0;
		// The total is checked first to avoid dividing by zero; 100L keeps the product in long.
		// Example: 512 of 2048 bytes gives 25.
		if (event.totalBytes > 0) {
			lPourcentage = (100L * event.bytesUploaded) / event.totalBytes;
		}
		lIntent.putExtra("fr.dalrano.pressiptc.ProcessingService.UPLOAD_PROGRESS", (int) lPourcentage);
		this.service.sendBroadcast(lIntent);

		// Update the notification
		String lMessage = this.service.getResources()
				.getString(R.string.ftp_sending_to)
				.replaceAll("\\#\\#filename\\#\\#", Matcher.quoteReplacement(event.fileName))
                .replaceAll("\\#\\#server\\#\\#", this.service.ftpServer.getName() + " ["
						+ this.service.ftpServer.getData("host") + "]");
		this.service.showNotification(ProcessingService.NOTIFICATION_ACTION_PROGRESS,
				(int) lPourcentage, lMessage);
	}

	public void run() {
		synchronized (this) {
			long lStartTime = System.currentTimeMillis();
			DateFormat lDateFormat = DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM,
					this.service.getResources().getConfiguration().locale);

			// The flags are read once per pass. With no shooting every flag is false.
			boolean lIptcFlag = (this.service.shooting != null && this.service.shooting
					.isWriteIptc())
					&& (this.service.shooting.getIptcSet() != null && this.service.shooting
							.getIptcSet().getDatums() != null);
			boolean lGpsFlag = this.service.shooting != null
					&& this.service.shooting.isAddGps();
			boolean lRenameFlag = (this.service.shooting != null
					&& this.service.shooting.getImgName() != null && this.service.shooting
					.getImgName().length() > 0);
			boolean lFtpFlag = this.service.shooting != null
					&& this.service.shooting.isSendToFtp();
			boolean lThumnailFlag = this.service.shooting != null
					&& this.service.shooting.isKeepThumbnail();
			boolean lThumnailIptcFlag = false;
			boolean lThumnailLocationFlag = false;

			// Thumbnails and deletion only run with FTP, so both are turned off without it. The
			// thumbnail copies IPTC and GPS only when those steps are enabled.
			if (!lFtpFlag)
				lThumnailFlag = false;
			else if (lThumnailFlag) {
				if (lIptcFlag)
					lThumnailIptcFlag = true;

				if (lGpsFlag)
					lThumnailLocationFlag = true;
			}

			boolean lDeleteFlag = this.service.shooting != null
					&& this.service.shooting.isDeleteTransferred();
			// Deletion follows the same rule as the thumbnail: there is no deletion without FTP.
			if (!lFtpFlag) lDeleteFlag = false;

			boolean lIsComplete = false;
			boolean lIptcOperationComplete = false;

			String lMessage = "";
			// The step flags start false. For a retried file they are loaded from its stored log
			// entry.
			boolean lGpsOperationComplete = false;
			boolean lRenameOperationComplete = false;
			boolean lFtpUploadComplete = false;
			boolean lThumbnailComplete = false;
			boolean lDeleteComplete = false;

			if (this.service.shooting != null && this.service.shooting.isCheckAccessPoint()) {
				this.service.enableWifiAp();
			}

			// Remember the previous file and pick the next one
			if (this.service.currentFile != null) {
				// The previous pass's file is kept so that a change of file can reset
				// gpsAttemptCount below.
				this.service.lastFileName = this.service.currentFile
						.getAbsolutePath();
			}
			this.service.currentFile = findNextFile();

			if (this.service.pendingCount >= 0) {
				this.service
						.showNotification(ProcessingService.NOTIFICATION_ACTION_PROGRESS,
								-1, null);
			}

			if (this.service.currentFile != null) {
				String lCurrentFileName = this.service.currentFile
						.getAbsolutePath();
				Log.d("ProcessingService", "current file name : "
						+ lCurrentFileName);
				// gpsAttemptCount counts GPS attempts for one file and restarts at 0 for a new file.
				if (this.service.lastFileName != null
						&& !this.service.lastFileName.equals(lCurrentFileName)) {
					this.service.gpsAttemptCount = 0;
				}

				String lFileName = this.service.currentFile.getName();
				// Collects this pass's step flags under IPTC, GPS, RENAMED, FTP, THUMBNAIL and
				// DELETED. It ends in logEntries and log.txt, or in skipEntries and fileToSkip.txt
				// for a rejected file.
				HashMap<String, Boolean> lLogEntry = new HashMap<String, Boolean>();

				// First send a message to the calling activity to update the
				// state
				Intent lIntent = new Intent();
				lIntent.setAction("fr.dalrano.pressiptc.ProcessingService");
				this.service.sendBroadcast(lIntent);

				Date lTimeStamp = new Date(System.currentTimeMillis());
				// waitingForGps is set while the file waits for a GPS fix. The "waiting" line is
				// logged only for the first two attempts, so retries every 5 s don't flood the
				// log.
				if (!this.service.waitingForGps) {
					// Save in user log
					lMessage = lDateFormat.format(lTimeStamp) + "\n "
							+ this.service.getResources().getString(R.string.start_processing)
							+ " : " + lCurrentFileName;
					this.service.appendToLog("userLog.txt",
							lMessage);
					// Save in detailed user log
					this.service.appendToLog(
							"detailedUserLog.txt",
							lMessage);
				} else {
					if (this.service.gpsAttemptCount < 2) {
						// Save in user log
						lMessage = lDateFormat.format(lTimeStamp)
								+ "\n "
								+ this.service.getResources().getString(R.string.waiting_for_gps);
						this.service.appendToLog("userLog.txt",
								lMessage);
						// Save in detailed user log
						this.service.appendToLog(
								"detailedUserLog.txt",
								lMessage);
					}
				}

				// Check if the file is a valid JPEG
				boolean lIsInvalidFile = ImageMetadata
						.isInvalidImage(this.service.currentFile.getAbsolutePath());
				// lastFileLength holds the last seen file length. A file that keeps growing is
				// retried rather than skipped. Example: lengths 1000, 2000, 2000 skip it on the
				// third run, when failedCount reaches 3 and the length stopped growing.
				if (lIsInvalidFile) {
					this.service.failedCount++;

					if (this.service.currentFile.length() > this.service.lastFileLength) {
						this.service.lastFileLength = this.service.currentFile
								.length();
					} else if (this.service.failedCount >= 3) {
						// failedCount and lastFileLength are service-wide. Resetting them lets the
						// next invalid file start its own count.
						this.service.failedCount = 0;
						this.service.lastFileLength = -1;
						lMessage = this.service.getResources().getString(R.string.file_is_corrupted)
								.replaceAll("\\#\\#filename\\#\\#",
										Matcher.quoteReplacement(lCurrentFileName));
						lTimeStamp.setTime(System.currentTimeMillis());

						// Add the image to the skipped list
						this.service.updateLog("fileToSkip.txt",
								this.service.currentFile.getAbsolutePath(), lLogEntry);
						this.service.skipEntries.put(this.service.currentFile
								.getAbsolutePath(), lLogEntry);

						// Save in user log
						lMessage = lDateFormat.format(lTimeStamp)
								+ "\n <font color='#ff4444'>"
								+ lMessage
								+ "</font>\n------------------------------------------------";
						this.service.appendToLog("userLog.txt",
								lMessage);
						// Save in detailed user log
						this.service.appendToLog(
								"detailedUserLog.txt",
								lMessage);
					}
				} else {
					// Check if it is a valid JPEG file
					if (!ImageMetadata.isJpeg(this.service.currentFile)) {

						// Log the failure
						lMessage = this.service.getResources().getString(R.string.file_is_not_a_jpeg)
								.replaceAll("\\#\\#filename\\#\\#",
										Matcher.quoteReplacement(lCurrentFileName));
						lTimeStamp.setTime(System.currentTimeMillis());

						// Add the image to the skipped list
						this.service.updateLog("fileToSkip.txt",
								this.service.currentFile.getAbsolutePath(), lLogEntry);
						this.service.skipEntries.put(this.service.currentFile
								.getAbsolutePath(), lLogEntry);

						// Save in user log
						lMessage = lDateFormat.format(lTimeStamp)
								+ "\n <font color='#ff4444'>"
								+ lMessage
								+ "</font>\n------------------------------------------------";
						this.service.appendToLog("userLog.txt",
								lMessage);
						// Save in detailed user log
						this.service.appendToLog(
								"detailedUserLog.txt",
								lMessage);
					} else {
						// Steps run and the file is recorded only when IPTC, FTP or GPS is
						// enabled. Otherwise nothing is written for the file, and the final check
						// below counts it as complete.
						if (this.service.shooting != null
								&& (lIptcFlag || lFtpFlag || lGpsFlag)) {
							// The file passed validation, so the invalid-file retry counters are
							// cleared.
							this.service.failedCount = 0;
							this.service.lastFileLength = -1;
							// A retried file resumes from its recorded step flags, so finished
							// steps are not repeated. lLogEntry starts from those flags, and each
							// step run again puts its own.
							if (this.service.logEntries
									.containsKey(lCurrentFileName)) {
								HashMap<String, Boolean> lTempLogEntry = this.service.logEntries
										.get(lCurrentFileName);
								lLogEntry.putAll(lTempLogEntry);
								// A missing key counts the same as false: that step is not done.
								if (lTempLogEntry
										.containsKey("IPTC")
										&& lTempLogEntry
												.get("IPTC")) {
									lIptcOperationComplete = true;
								}
								if (lTempLogEntry
										.containsKey("GPS")
										&& lTempLogEntry
												.get("GPS")) {
									lGpsOperationComplete = true;
								}
								if (lTempLogEntry
										.containsKey("RENAMED")
										&& lTempLogEntry
												.get("RENAMED")) {
									lRenameOperationComplete = true;
								}
								if (lTempLogEntry
										.containsKey("FTP")
										&& lTempLogEntry
												.get("FTP")) {
									lFtpUploadComplete = true;
								}
								if (lTempLogEntry
										.containsKey("THUMBNAIL")
										&& lTempLogEntry
												.get("THUMBNAIL")) {
									lThumbnailComplete = true;
								}
								if (lTempLogEntry
										.containsKey("DELETED")
										&& lTempLogEntry
												.get("DELETED")) {
									lDeleteComplete = true;
								}
							}

							// IPTC is written in place, before any upload, and at most once per
							// file. The set is first localized to the device locale.
							if (lIptcFlag && !lIptcOperationComplete) {
								lTimeStamp.setTime(System.currentTimeMillis());
								lMessage = lDateFormat.format(lTimeStamp)
										+ "\n "
										+ this.service.getResources().getString(
												R.string.writing_iptc) + " : "
										+ lCurrentFileName;
								this.service
										.appendToLog(
												"detailedUserLog.txt",
												lMessage);
								this.service.shooting.getIptcSet().localize(
                                        this.service.getResources().getConfiguration().locale);
								ImageMetadata.writeIptc(
										this.service.currentFile,
										this.service.shooting.getIptcSet(), false);
								lIptcOperationComplete = true;
							}

							// The IPTC flag is stored even when the step is disabled, as false.
							lLogEntry.put("IPTC",
									lIptcOperationComplete);

							// Without a required location, the GPS is only tried once per file
							if (!this.service.shooting.isWaitGps()
									&& this.service.gpsAttemptCount > 0) {
								// Turning lGpsFlag off also stops GPS from being copied to the
								// thumbnail, and stops GPS from counting in the final check.
								lGpsFlag = false;
							}

							// Each attempt increments gpsAttemptCount. When GPS is not required,
							// only the first attempt for a file is made.
							if (lGpsFlag && !lGpsOperationComplete
									&& this.service.locationService != null) {
								this.service.gpsAttemptCount++;
								Location lGpsLocation = null;
								if ((lGpsLocation = this.service.locationService
										.getLocation()) != null) {
									// Check if the location is not too old
									if (this.service.shooting.isWaitGps()
											&& this.service.getWaitInterval() > 0
											&& System.currentTimeMillis()
													- this.service.locationService
															.getTimeOffset()
													- lGpsLocation
															.getTime() > this.service
													.getWaitInterval()) {
										if (!this.service.locationService.isListening()) {
											this.service.locationService.startListening();
										}
										this.service.waitingForGps = true;
									} else {
										lTimeStamp
												.setTime(System
														.currentTimeMillis());
										lMessage = lDateFormat.format(lTimeStamp)
												+ "\n "
												+ this.service
														.getResources()
														.getString(
																R.string.adding_gps)
												+ " : " + lCurrentFileName;
										this.service
												.appendToLog(
														"detailedUserLog.txt",
														lMessage);
										ImageMetadata
												.writeGps(
														this.service.currentFile,
														lGpsLocation
																.getLatitude(),
														lGpsLocation
																.getLongitude(),
														lGpsLocation
																.getAltitude());
										// Clearing waitingForGps and the attempt count makes the
										// next pass log a normal start line.
										lGpsOperationComplete = true;
										this.service.waitingForGps = false;
										this.service.gpsAttemptCount = 0;
									}
								} else if (this.service.shooting.isWaitGps()) {
									this.service.waitingForGps = true;
								} else {
									lTimeStamp.setTime(System
											.currentTimeMillis());
									lMessage = lDateFormat.format(lTimeStamp)
											+ "\n "
											+ this.service
													.getResources()
													.getString(
															R.string.gps_location_unavailable);
									this.service
											.appendToLog(
													"userLog.txt",
													lMessage);
									this.service
											.appendToLog(
													"detailedUserLog.txt",
													lMessage);
								}
							}

							// Here lIsComplete only means that GPS no longer holds back the FTP
							// steps.
							if (lGpsFlag && !lGpsOperationComplete
									&& this.service.shooting.isWaitGps()) {
								lIsComplete = false;
							} else {
								lIsComplete = true;
							}

							lLogEntry.put(
									"GPS",
									lGpsOperationComplete);

							lTimeStamp.setTime(System.currentTimeMillis());

							// Renaming, upload, thumbnail and delete all run only inside this
							// branch, also after an upload whose thumbnail or delete is still to
							// do. Without a network the file is retried later.
							if (lIsComplete
									&& lFtpFlag
									&& (!lFtpUploadComplete
											|| (lThumnailFlag && !lThumbnailComplete)
											|| (lDeleteFlag && !lDeleteComplete))
									&& ProcessingService.isNetworkAvailable(
											this.service.context)) {

								String lDestinationName = lFileName;

								// The new name is imgName plus the original extension, taken from
								// the last dot unless that dot comes first. It is numbered by the
								// service-wide renamedCount through buildSequenceName with a width
								// argument of 5. Example: imgName shoot and file photo.JPG give
								// shoot.JPG, passed with the incremented count.
								if (lRenameFlag && !lRenameOperationComplete) {
									String lExtension = "";
									// Check if there is a file extension
									int lIndex = lFileName.lastIndexOf(".");
									if (lIndex > 0) {
										lExtension = lFileName.substring(lIndex);
									}

									String lNewName = this.service.shooting
											.getImgName()
											+ lExtension;
									this.service.renamedCount++;
									lDestinationName = ImageMetadata
											.buildSequenceName(lNewName,
													this.service.renamedCount, 5);
									// Updating lFileName makes the completion message use the new
									// name.
									lFileName = lDestinationName;

									// The rename only sets the destination name for the upload. It
									// is marked done now and undone below if the upload does not
									// finish.
									lRenameOperationComplete = true;
									lLogEntry
											.put("RENAMED",
													true);

									lTimeStamp.setTime(System
											.currentTimeMillis());
									lMessage = this.service
											.getResources()
											.getString(R.string.rename_as)
											.replaceAll(
													"\\#\\#filename\\#\\#",
													Matcher.quoteReplacement(lCurrentFileName))
											.replaceAll(
													"\\#\\#newfilename\\#\\#",
													Matcher.quoteReplacement(lDestinationName));
									this.service
											.appendToLog(
													"detailedUserLog.txt",
													lDateFormat.format(lTimeStamp) + "\n "
															+ lMessage);
								}

								// An upload done on an earlier run is not sent again.
								if (!lFtpUploadComplete) {
									lMessage = this.service.getResources()
											.getString(R.string.ftp_sending_to)
											.replaceAll("\\#\\#filename\\#\\#",
													Matcher.quoteReplacement(lDestinationName))
	                                        .replaceAll("\\#\\#server\\#\\#", this.service.ftpServer.getName() + " ["
	                                                        + this.service.ftpServer.getData("host")
	                                                        + "]");
									this.service.appendToLog(
	                                        "userLog.txt",
											lDateFormat.format(lTimeStamp) + "\n " + lMessage);
									this.service.appendToLog(
											"detailedUserLog.txt",
											lDateFormat.format(lTimeStamp) + "\n " + lMessage);

									try {
										// When the IPTC set has special flags, the datums in the
										// file are localized before it is sent.
										if (this.service.shooting.getIptcSet() != null) {
											int lSpecialFlags = this.service.shooting
													.getIptcSet().countSpecialFlags();
											if (lSpecialFlags > 0) {
												// Localize the datums before sending
												ImageMetadata
														.localizeDatums(
																this.service.currentFile,
																this.service
																		.getResources()
																		.getConfiguration().locale,
																lSpecialFlags);
											}
										}

										FTPUploader lFtpUploader = new FTPUploader(
												this.service.currentFile,
												this.service.ftpServer,
												lDestinationName);
										lFtpUploader
												.addProgressListener(this);
										lFtpUploader.addErrorListener(this);
										// The error listener only sets this flag while upload()
										// runs. It is cleared first so that only this upload's
										// error counts.
										this.uploadError = false;
										lFtpUploader.upload();
										lFtpUploader
												.removeProgressListener(this);
										lFtpUploader.removeErrorListener(this);
										// The upload counts as done only if upload() returns without
										// throwing and without an error event.
										lFtpUploadComplete = !this.uploadError;
										lLogEntry.put(
												"FTP",
												lFtpUploadComplete);
									} catch (Exception e) {
										// upload() rethrows its socket, host and I/O errors undeclared.
										e.printStackTrace();
									}
								}

								// A failed upload rolls the rename back and decrements
								// renamedCount, so the next attempt can use the same sequence
								// number again.
								if (!lFtpUploadComplete
										&& lRenameOperationComplete) {
									lRenameOperationComplete = false;

									lLogEntry
											.put("FTP",
													false);
									lLogEntry
											.put("RENAMED",
													false);
									this.service.renamedCount--;
								}

								// The thumbnail is made only after the upload has finished.
								lIsComplete = false;
								if (!lFtpFlag || lFtpUploadComplete) {
									lIsComplete = true;
								}

								if (lIsComplete && lThumnailFlag
										&& (!lThumbnailComplete)) {
									lTimeStamp.setTime(System
											.currentTimeMillis());
									lMessage = lDateFormat.format(lTimeStamp)
											+ "\n "
											+ this.service.getResources()
													.getString(
															R.string.saving_thumbnail)
											+ " : " + lDestinationName;
									this.service
											.appendToLog(
													"detailedUserLog.txt",
													lMessage);
									// mkdir creates only the last level, so imgPath must already
									// exist. Without the folder the thumbnail stays undone and is
									// tried again on a later pass.
									File lThumbnailDirectory = new File(
											this.service.shooting.getImgPath(),
											"thumbnails");
									if (!lThumbnailDirectory.exists()) {
										lThumbnailDirectory.mkdir();
									}

									if (lThumbnailDirectory.exists()) {
										// Decoded at 200 by 200. A null bitmap means the image
										// could not be decoded: the file then goes on the skip
										// list with its current flags.
										Bitmap lBitmap = ImageMetadata
												.decodeScaled(
														this.service.currentFile
																.getAbsolutePath(),
														200,
														200);
										if (lBitmap != null) {
											// The thumbnail takes the destination name and
											// replaces any earlier file of that name.
											File lThumbnailFile = new File(
													lThumbnailDirectory
															.getAbsolutePath(),
													lDestinationName);
											if (lThumbnailFile.exists()) {
												lThumbnailFile.delete();
											}
											try {
												lThumbnailFile.createNewFile();
											} catch (IOException e) {
												e.printStackTrace();
											}

											if (lThumbnailFile.exists()) {
												FileOutputStream fos;
												try {
													fos = new FileOutputStream(
															lThumbnailFile);
													// The thumbnail is written as JPEG at quality 80.
													lBitmap.compress(
															Bitmap.CompressFormat.JPEG,
															80, fos);
													fos.flush();
													fos.close();

													// The IPTC data is read back from the source file,
													// not taken from the shooting set, so the thumbnail
													// gets what the source holds.
													if (lThumnailIptcFlag) {
														ImageMetadata record = new ImageMetadata(
																this.service.currentFile);
														IptcSet lIptcSet = record
																.readIptc();
														if (lIptcSet != null
																&& lIptcSet
																		.getDatums() != null
																&& lIptcSet
																		.getDatums()
																		.size() > 0) {
															ImageMetadata
																	.writeIptc(
																			lThumbnailFile,
																			lIptcSet,
																			false);
														}
													}

													// The position is also read back from the source,
													// and is copied only when one is found.
													if (lGpsFlag
															&& lThumnailLocationFlag) {
														ImageMetadata record = new ImageMetadata(
																this.service.currentFile);
														Location lLocationInfo = record
																.readLocation();
														if (lLocationInfo != null) {
															ImageMetadata
																	.writeGps(
																			lThumbnailFile,
																			lLocationInfo
																					.getLatitude(),
																			lLocationInfo
																					.getLongitude(),
																			lLocationInfo
																					.getAltitude());
														}
													}

													// The thumbnail counts as done only when the write
													// and the metadata copies throw no IOException.
													lThumbnailComplete = true;
													lLogEntry
															.put("THUMBNAIL",
																	true);
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										} else {
											lLogEntry
													.put("THUMBNAIL",
															lThumbnailComplete);

											// Log the failure
											lMessage = this.service
													.getResources()
													.getString(
															R.string.saving_thumbnail_failed)
													.replaceAll(
															"\\#\\#imgname\\#\\#",
															Matcher.quoteReplacement(lDestinationName))
													.replaceAll(
															"\\#\\#filename\\#\\#",
															Matcher.quoteReplacement(lCurrentFileName));
											lTimeStamp.setTime(System
													.currentTimeMillis());

											// Add the image to the skipped list
											this.service
													.updateLog("fileToSkip.txt",
															this.service.currentFile
																	.getAbsolutePath(),
															lLogEntry);
											this.service.skipEntries
													.put(this.service.currentFile
															.getAbsolutePath(),
															lLogEntry);

											// Save in user log
											lMessage = lDateFormat.format(lTimeStamp)
													+ "\n <font color='#ff4444'>"
													+ lMessage
													+ "</font>";
											this.service
													.appendToLog(
															"userLog.txt",
															lMessage);
											// Save in detailed user log
											this.service
													.appendToLog(
															"detailedUserLog.txt",
															lMessage);
										}
									}
								}

								// Deletion waits for the upload and, when the thumbnail is
								// enabled, for the thumbnail too.
								lIsComplete = false;
								if (lFtpUploadComplete && (!lThumnailFlag
										|| lThumbnailComplete)) {
									lIsComplete = true;
								}

								if (lIsComplete
										&& lDeleteFlag
										&& (!lDeleteComplete)) {

									lTimeStamp.setTime(System
											.currentTimeMillis());
									lMessage = lDateFormat.format(lTimeStamp)
											+ "\n "
											+ this.service.getResources()
													.getString(
															R.string.deleting)
											+ " : " + lCurrentFileName;
									this.service
											.appendToLog(
													"detailedUserLog.txt",
													lMessage);
									this.service.currentFile
											.delete();
									// The step counts as done whatever delete() returns.
									lDeleteComplete = true;
								}

								lLogEntry.put(
										"DELETED",
										lDeleteComplete);
							} else {
								// Only a missing network is logged here. Waiting for GPS, or
								// having nothing left to send, adds no line.
								if (!ProcessingService
										.isNetworkAvailable(this.service.context)) {
									this.service.appendToLog(
											"userLog.txt",
											lDateFormat.format(lTimeStamp) + "\n " + this.service.getResources().getString(R.string.ftp_sending) + " : <font color='#ff4444'>"
													+ this.service.getResources().getString(R.string.internet_connection_not_available)
													+ "</font>");
									this.service.appendToLog(
											"detailedUserLog.txt",
											lDateFormat.format(lTimeStamp) + "\n " + this.service.getResources().getString(R.string.ftp_sending) + " : <font color='#ff4444'>"
													+ this.service.getResources().getString(R.string.internet_connection_not_available)
													+ "</font>");
								}
							}

							// Add the image to the processed list
							this.service.logEntries.put(
                                    this.service.currentFile.getAbsolutePath(),
									lLogEntry);

							// Save in file log
							this.service
									.updateLog("log.txt",
                                            this.service.currentFile
													.getAbsolutePath(),
											lLogEntry);
						}
					}
				}

				// The file is complete when every enabled step is done. GPS is excused unless
				// waitGps is set, and rename, thumbnail and deletion count only with FTP. A
				// rejected file has only false flags, so with any step enabled it counts as
				// incomplete and the next pass waits 5 s.
				if ((!lIptcFlag || lIptcOperationComplete)
						&& (!lGpsFlag || lGpsOperationComplete || !this.service.shooting
								.isWaitGps())
						&& (!lFtpFlag
								|| !(!lFtpUploadComplete
										|| (lRenameFlag && (!lRenameOperationComplete))
										|| (lThumnailFlag && (!lThumbnailComplete))
										|| (lDeleteFlag && (!lDeleteComplete))))) {
					lIsComplete = true;
				} else {
					lIsComplete = false;
				}

				if (lIsComplete) {
					lIntent = new Intent();
					lIntent.setAction("fr.dalrano.pressiptc.ProcessingService");
					lIntent.putExtra("fr.dalrano.pressiptc.ProcessingService.FILE_PROCESSED", "file_processed");
                    service.sendBroadcast(lIntent);

					// The integer division truncates before Math.round, so 2999 ms shows as 2 sec.
					int lElapsedTime = (Math
							.round((System.currentTimeMillis() - lStartTime) / 1000));
					lMessage = this.service.getResources().getString(R.string.processing_completed)
							.replaceAll("\\#\\#filename\\#\\#", Matcher.quoteReplacement(lFileName));
					lTimeStamp.setTime(System.currentTimeMillis());
					// Save in user log
					lMessage = lDateFormat.format(lTimeStamp)
							+ "\n <font color='#a8d324'>"
							+ lMessage
							+ " ! ("
							+ lElapsedTime
							+ " sec.)</font>\n------------------------------------------------";
					this.service.appendToLog("userLog.txt",
							lMessage);
					// Save in detailed user log
					this.service.appendToLog(
							"detailedUserLog.txt",
							lMessage);

					// One file done, go on with the next one
					this.service.handler.post(this);
				} else {
					// Come back later ...
					this.service.handler.postDelayed(this,
							5000L);
				}
			} else {

				// With no file left, the service stops only when importing, with nothing pending.
				// Otherwise it polls every 5 s.
				if (this.service.state == ProcessingService.STATE_IMPORTING
						&& this.service.pendingCount == 0) {
					this.service.stopSelf();
				} else {
					this.service.handler.postDelayed(this,
							5000L);
				}
			}
		}
	}
}
