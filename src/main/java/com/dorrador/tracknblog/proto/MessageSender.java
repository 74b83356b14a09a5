/*
 * Sends stored frames to the tracking server over one TCP socket and deletes each frame once the
 * server's reply shows it was counted. addToQueue saves frames through CadrRepo and starts the
 * timer if none is set. The timer runs SenderTimer, which calls sendData to push stored frames one
 * at a time through sendCadrs and read a FrameConf reply. connect opens the socket and sends the
 * IMEI frame as a handshake; sendCadrs calls it when no socket is open. Socket use is serialized
 * on the instance monitor and timer start and stop on timerLock, while cadrCount holds the last
 * frame count the server reported.
 */
package com.dorrador.tracknblog.proto;

import android.util.Log;

import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class MessageSender {
	
	public static final String DEF_ADDRESS = RunConfiguration.protoUrl;
	public static final int DEF_PORT = 10001;
	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static MessageSender sender;
	
	private final static int SEND_TRY_DELAY = 1000;
	
	private static final String LOG_TAG = MessageSender.class.getSimpleName();

	private final Logger log = Logger.getLogger(MessageSender.class.getSimpleName());
	
	private String serverAddress;
	private int port;
	/**
	 * Size of the receive buffer: one read takes at most this many bytes of a reply.
	 */
	private static final int MAX_LENGTH = 512;

	private Socket socket;
	
	/**
	 * Set when connecting fails with IllegalArgumentException; isCorrect reports it, and nothing
	 * here clears it.
	 */
	private boolean wrongData = false;
	
	CadrRepo repo = CadrRepo.getInstance();
	
	Timer timer;

	/**
	 * Guards starting and stopping the timer, separate from the instance monitor held during
	 * socket calls.
	 */
	private final Object timerLock = new Object();

	private MessageSender(String address, int port) {
		serverAddress = address;
		this.port = port;
	}
	
	/**
	 * Every call, not only the first, passes the timer through restart.
	 */
	public static MessageSender getInstance() {
		if (sender == null) {
			sender = new MessageSender(DEF_ADDRESS, DEF_PORT);
		}
		
		restart();
		
		return sender;
	}
	
	private static void restart() {
		// Passes a fresh SenderTimer, delay 0 and period SEND_TRY_DELAY to Utils.rescheduleTimer
		// and keeps the timer it returns.
		sender.timer = Utils.rescheduleTimer(sender.timer, sender.new SenderTimer(), 0, SEND_TRY_DELAY);
	}
	
	private void stopSender() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	boolean sendingNow;
	
	public boolean connect() {
		// Counts are per connection, so the counter resets here; sendBytes sets it to 1 once the
		// handshake is answered.
		cadrCount = 0;
		
		try {
			synchronized (this) {
				disconnect();
				socket = new Socket();
				// A 15 s read timeout makes a silent server end a blocking read with an
				// IOException, which callers handle like any other I/O failure.
				socket.setSoTimeout(15*1000);
				log.debug("try connect");
				Log.d(LOG_TAG, "try connect");
				if (socket == null) {
					log.debug("socket not null");
					return false;
				}
				socket.connect(new InetSocketAddress(serverAddress, port), 15*1000);
			}
			Log.d(LOG_TAG, "connect");
			if (Tracker.getTrackerPref() != null) {
				// The IMEI frame is the handshake; connect returns true only if the server answers
				// it.
				return sendBytes(BufferParser.imeiBytes(Tracker.getTrackerPref().getDeviceId()));
			}
			// Without tracker preferences the socket stays open, but no handshake is sent and
			// false is returned.
			return false;
		} catch (IOException e) {
			log.debug("error while connecting " + e.getMessage());
			e.printStackTrace();
			socket = null;
		} catch (IllegalArgumentException e) {
			log.debug("error while connecting (wrong arguments)", e);
			Log.d(LOG_TAG, "wrong arguments");
			socket = null;
			wrongData = true;
		}
		log.debug("not connect");
		return false;
	}
	
	public void stop() {
		log.debug("stop");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		disconnect();
	}
	
	public void disconnect() {
		synchronized (this) {
			log.debug("disconnect");
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socket = null;
			}
		}
	}
	
	/**
	 * Writes a frame and blocks on one read of up to MAX_LENGTH bytes; success means at least one
	 * byte came back.
	 */
	public boolean sendBytes(byte[] bytes) {
		try {
			synchronized (this) {
				if (socket == null) {
					return false;
				}
				OutputStream out = socket.getOutputStream();
				DataOutputStream dos = new DataOutputStream(out);
				
				dos.write(bytes);
				dos.flush();
				Log.d("Cadr", "sending card");
				
				InputStream in = socket.getInputStream();
				if (in == null) {
					return false;
				}
				
				DataInputStream dis = new DataInputStream(in);
				
				byte[] tempBuffer = new byte[MAX_LENGTH];
				int bytesRead = dis.read(tempBuffer);
				
				if (bytesRead <= 0) {
					return false;
				}
				
				System.out.println("getting bytes " + bytesRead);
				
				byte[] responseBytes = new byte[bytesRead];
			
				System.arraycopy(tempBuffer, 0, responseBytes, 0, bytesRead);
			}
			
			// The counter starts at 1 after the handshake; this is the baseline sendData compares
			// frames_recieved against.
			cadrCount = 1;
			
			return true;
		} catch (IOException e) {
			log.debug("error while sending handshake " + e.getMessage(), e);
		}
		
		return false;
	}
	
	long cadrCount;
	
	/**
	 * Sends one stored frame, connecting first if needed, and returns the parsed FrameConf. Null
	 * means no connection, no reply, an unparseable reply or an I/O error.
	 */
	public FrameConfProto.FrameConf sendCadrs(byte[] bytes) {
		synchronized (this) {
			for (int i = 0; i < 1; i++) {
				try {
					if (socket == null) {
						if (!connect()) {
							return null;
						}
					}
					OutputStream out = socket.getOutputStream();
					DataOutputStream dos = new DataOutputStream(out);
					dos.write(bytes);
					dos.flush();
					
					DataInputStream in = new DataInputStream(socket.getInputStream());
					
					byte[] tempBuffer = new byte[MAX_LENGTH];
					int bytesRead = in.read(tempBuffer);
					
					if (bytesRead > 0) {
						System.out.println("getting bytes " + bytesRead);
						
						byte[] responseBytes = new byte[bytesRead];
						
						System.arraycopy(tempBuffer, 0, responseBytes, 0, bytesRead);
						
						return BufferParser.parsePathCunkConf(responseBytes);
					} else {
						log.debug("read bytes 0");
						return null;
					}
					
				} catch (IOException e) {
					Log.d("Cadr", "error while sending data with message: " + e.getMessage());
					log.debug("error while sending data with message: " + e.getMessage());
					Log.d(LOG_TAG, "exception");
				}
			}
		}
		
		log.debug("not sending cadr");
		return null;
	}
	
	/**
	 * The frame is saved before timerLock is taken. A sendData that finds the store empty either
	 * sees this frame on its recheck or has already stopped the timer, and then restart runs here.
	 */
	public void addToQueue(byte[] bytes) {
		Cadr cadr = new Cadr();
		cadr.setData(bytes);
		cadr.setSendDate(DateTime.now().getMillis());
		repo.save(cadr);

		synchronized (timerLock) {
			if (timer == null) {
				restart();
			}
		}
		Log.d("Cadr", "added card to db with id=" + cadr.getId());
		log.debug("added card to db with id=" + cadr.getId());
	}

	public boolean sendData() {
		// Lets SenderTimer skip a tick while a previous run is still sending.
		sendingNow = true;
		
		boolean success = false;
		
		List<Cadr> allCadrs = new ArrayList<Cadr>();
		
		// Frames sent on this connection but not yet confirmed, oldest first; each confirmation
		// deletes the head.
		LinkedList<Cadr> tempCadrs = new LinkedList<Cadr>();
		
		try {
			allCadrs.addAll(repo.getAll());
		} catch (Exception e) {
			log.debug("can't get data from db");
		}
		
		FrameConfProto.FrameConf result = null;
		
		if (!allCadrs.isEmpty()) {
			for (Cadr cadr : allCadrs) {
				tempCadrs.add(cadr);
				Log.d("Cadr", "sending cadr");
				log.debug("sending cadr");
				result = sendCadrs(cadr.getData());
				if (result != null) {
					long count = result.getFramesRecieved();
					// Example: after the handshake cadrCount is 1, and a reply of 2 gives delta 1,
					// so the oldest pending frame is deleted and cadrCount becomes 2. A second
					// reply of 2 gives delta 0 and takes the reconnect branch.
					long delta = count - cadrCount;
					cadrCount = count;
					if (delta > 0 && !tempCadrs.isEmpty()) {
						Cadr toDeleteCadr = tempCadrs.pop();
						Log.d("Cadr", "success send cadr id=" + cadr.getId());
						log.debug("success send cadr id=" + cadr.getId());
						repo.delete(toDeleteCadr);
						success = true;
					} else {
						// Server acknowledged no new frame, so reconnect; frames sent on the old
						// connection are no longer pending on the new one and stay stored.
						connect();
						tempCadrs.clear();
						Log.d("Cadr", "server rejected cadr id=" + cadr.getId());
						log.debug("server rejected cadr id=" + cadr.getId());
					}
					
				} else {
					// No reply ends this round; the remaining frames wait for a later timer run.
					connect();
					log.debug("cadr response null");
					break;
				}
			}
		} else {
			// The store is read again under timerLock, so a frame saved after the first read keeps
			// the timer running.
			synchronized (timerLock) {
				boolean empty = true;
				try {
					empty = repo.getAll().isEmpty();
				} catch (Exception e) {
					log.debug("can't get data from db");
				}
				if (empty) {
					stopSender();
				}
			}
		}
		
		sendingNow = false;
		
		return success;
	}
	
	public boolean isConnected() {
		synchronized (this) {
			return socket != null && socket.isConnected();
		}
	}
	
	public boolean isCorrect() {
		return !wrongData;
	}

	private class SenderTimer extends TimerTask {
		@Override
		public void run() {
			// Skips the tick while a previous sendData is still running, so timer runs do not
			// overlap.
			if (!sendingNow) {
				sendData();
			}
		}
	}
	
}
