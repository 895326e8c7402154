package com.galbevan.prj.lib.utils;

import android.util.Log;
import android.view.InputDevice;

import com.galbevan.prj.lib.controller.ControllerService;
import com.galbevan.prj.lib.data.BFDevice;
import com.galbevan.prj.lib.data.DeviceIdTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads /proc/bus/input/devices via cat, matches DeviceIdTable pairs, and hands out player slots
 * 100–103.
 */
public class DeviceScanner {
	private final static String logTag = DeviceScanner.class.getSimpleName();
	private static boolean initialized = false;
	
	/**
	 * 扫描输入设备列表
	 * 
	 * @return List 返回手柄列表
	 */
	public static List scanAllDevices() {
		Process process = null;
		BufferedReader reader = null;
		String line = null;
		List devList = new ArrayList();
		List ret = new ArrayList();
		// The wait methods compare against this snapshot and need it non-null, so a scan must run
		// first.
		lastDeviceIds = InputDevice.getDeviceIds();
		try {
			// 找到第一个手柄之前，其它设备不加入列表
			boolean searching = true;
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			
			while ((line = reader.readLine()) != null) {
				if (line.contains("I: Bus")) {
					BFDevice dev = new BFDevice();
					if (searching) {
						for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
							if (line.contains("Vendor=" + DeviceIdTable.vendorIds[i])
									&& line.contains("Product=" + DeviceIdTable.productIds[i])) {
								dev.setProductId(DeviceIdTable.productIds[i]);
								dev.setVendorId(DeviceIdTable.vendorIds[i]);
								// The name is the next line; the five lines after it are consumed
								// while searching for U: Uniq=.
								String nameLine = reader.readLine();
								dev.setName(nameLine.replaceAll("N: Name=", "").replaceAll("\"", ""));
								for (int k = 0; k < 5; k++) {
									String uniqLine = reader.readLine();
									if (uniqLine.contains("U: Uniq=")) {
										dev.setMac(uniqLine.replaceAll("U: Uniq=", ""));
									}
								}
								dev.setBFDevice(true);
								devList.add(dev);
								searching = false;
							}
						}
						continue;
					}

					int matchCount = 0;
					for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
						if (line.contains("Vendor=" + DeviceIdTable.vendorIds[i])
								&& line.contains("Product=" + DeviceIdTable.productIds[i])) {
							matchCount++;
							dev.setProductId(DeviceIdTable.productIds[i]);
							dev.setVendorId(DeviceIdTable.vendorIds[i]);
							String nameLine = reader.readLine();
							dev.setName(nameLine.replaceAll("N: Name=", "").replaceAll("\"", ""));
							for (int k = 0; k < 5; k++) {
								String uniqLine = reader.readLine();
								if (uniqLine.contains("U: Uniq=")) {
									dev.setMac(uniqLine.replaceAll("U: Uniq=", ""));
								}
							}
							dev.setBFDevice(true);
							devList.add(dev);
						}
					}
					// Unmatched blocks are still listed, so list positions keep lining up with
					// event ids.
					if (matchCount == 0) {
						dev.setBFDevice(false);
						devList.add(dev);
					}
				}
				
			}

			// 列表中的设备对应最后的几个 event id
			int idCount = lastDeviceIds.length;
			int devCount = devList.size();
			// Devices take the last ids in order: 8 ids and 3 devices gives ids[5..7]. More
			// devices than ids throws, and the scan returns empty.
			int idStart = idCount - devCount;
			for(int i = 0 ; i < devCount;i++){
				((BFDevice) devList.get(i)).setEventId(lastDeviceIds[idStart]);
				idStart++;
			}
			// MiSensor 设备的 event id 交给前一个设备
			for(int i=0;i<devList.size();i++){
				String name = ((BFDevice)devList.get(i)).getName();
				// A MiSensor at index 0 has no previous device; that throws, and the scan returns
				// empty.
				if(name != null && name.contains("MiSensor:")){
					((BFDevice)devList.get(i-1)).setEventId(((BFDevice)devList.get(i)).getEventId());
				}
			}
			
			Iterator i  = devList.iterator();
			while (i.hasNext()) {
				BFDevice dev = (BFDevice) i.next();
				
				if(dev.isBFDevice() && ! dev.getName().contains("MiSensor:")){//小米的过滤掉
					int playerID;
					// Returns -1 when all four slots are taken; the device is still returned.
					playerID = allocatePlayerOrder(ControllerService.playerIds);
					dev.setPlayerId(playerID);
					ret.add(dev);
					ControllerService.testLogChange("添加一个eventid="+dev.getEventId()+"Name="+dev.getName() +"mac:"+dev.getMac());
					
				}
				
			}
			return ret;
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		} finally {
			if (process != null)
				process.destroy();
		}

		return ret;
	}

	private static int[] lastDeviceIds = null;

	/**
	 * 查找首个设备
	 * 
	 * @return
	 */
	public static BFDevice scanFirstBFDevice() {
		Process process = null;
		BufferedReader reader = null;
		String line = null, line2 = null, line3 = null;
		BFDevice ret = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			while ((line = reader.readLine()) != null) {
				for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
					if (line.contains("Product=" + DeviceIdTable.productIds[i])
							&& line.contains("Vendor=" + DeviceIdTable.vendorIds[i])) {
						ret = new BFDevice();
						ret.setProductId(DeviceIdTable.productIds[i]);
						ret.setVendorId(DeviceIdTable.vendorIds[i]);
						line2 = reader.readLine();
						line2 = line2.replaceAll("N: Name=", "").replaceAll(
								"\"", "");
						ret.setName(line2);
						for (int k = 0; k < 5; k++) {
							line3 = reader.readLine();
							if (line3.contains("U: Uniq=")) {
								ret.setMac(line3.replaceAll("U: Uniq=", ""));
							}
						}
						return ret;
					}
				}
			}
			return ret;
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		} finally {
			if (process != null)
				process.destroy();
		}
		return ret;
	}

	/**
	 * Polls every 100 ms until a new id appears or the thread is interrupted; returns null when
	 * interrupted or when the last block matches no table entry.
	 */
	public static BFDevice waitForNewDevice() {
		while (true) {
			int[] ids = InputDevice.getDeviceIds();
			for (int id = 0; id < ids.length; id++) {
				int count = 0;
				for (int oldId = 0; oldId < lastDeviceIds.length; oldId++) {
					if (ids[id] != lastDeviceIds[oldId]) {
						count++;
					}
				}
				// True only when the id differs from every old id. For example, old ids {3,5} and
				// id 7 give count 2.
				if (count == lastDeviceIds.length) {
					lastDeviceIds = ids;
					return createDevice(ids[id]);
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/**
	 * 返回最后一个非空的 Uniq 值，没有则返回null
	 * 
	 * @return
	 */
	private static String readUniqId() {
		Process process = null;
		BufferedReader reader = null;
		String line = null, mac = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			while ((line = reader.readLine()) != null) {
				if (line.contains("U: Uniq=")) {
					line = line.replaceAll("U: Uniq=", "");
					if(!line.equals("")){
						mac = line;						
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (process != null)
				process.destroy();
		}
		return mac;
	}

	/**
	 * Only the last I: Bus, N: Name and U: Uniq lines are kept; the last block is taken as the new
	 * device.
	 */
	private static BFDevice createDevice(int fromId) {
		Process process = null;
		BufferedReader reader = null;
		String line2 = null, line3 = null, line4 = null, line5 = null, line6 = null;
		BFDevice ret = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			while ((line3 = reader.readLine()) != null) {
				if (line3.contains("I: Bus")) {
					line4 = line3;
					continue;
				}
				if (line3.contains("N: Name=")) {
					line5 = line3;
					continue;
				}
				if (line3.contains("U: Uniq=")) {
					line6 = line3;
					continue;
				}
			}
			for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
				if (line4.contains("Product=" + DeviceIdTable.productIds[i])
						&& line4.contains("Vendor=" + DeviceIdTable.vendorIds[i])) {
					ret = new BFDevice();
					ret.setEventId(fromId);
					ret.setProductId(DeviceIdTable.productIds[i]);
					ret.setVendorId(DeviceIdTable.vendorIds[i]);
					line2 = line5.replaceAll("N: Name=", "").replaceAll("\"",
							"");
					if (line2.contains("MiSensor:")) {
						line2 = "小米蓝牙手柄";
						// The MAC is the last non-empty Uniq in the whole list.
						ret.setMac(readUniqId());
					} else {
						if (line6.contains("U: Uniq=")) {
							ret.setMac(line6.replaceAll("U: Uniq=", ""));
						}
					}
					ret.setName(line2);
					ret.setPlayerId(allocatePlayerOrder(ControllerService.playerIds));
					System.out.println("连接添加一个eventid="+ret.getEventId()+"Name="+ret.getName() +"Mac:"+ret.getMac());
					return ret;
				}
			}
			return ret;
		} catch (Exception e) {
		} finally {
			if (process != null)
				process.destroy();
		}
		return ret;
	}
	
	/**
	 * Returns an old id now missing, or -1 after about 31 polls of 100 ms, leaving lastDeviceIds
	 * unchanged.
	 */
	public static int waitForNewInputId() {
		boolean newDevice = true;
		int ret = -1;
		
		int count = 0;
		
		while (newDevice) {
			int[] ids = InputDevice.getDeviceIds();
			for (int oldIdIdx = 0; oldIdIdx < lastDeviceIds.length; ++oldIdIdx) {
				int count2 = 0;
				for(int i = 0; i < ids.length; ++ i ){
					if(lastDeviceIds[oldIdIdx] != ids[i]){
						count2 ++;	
					}
				}
				// An empty current list makes count2 0, so the first old id counts as removed.
				if(count2 == ids.length){
					ret = lastDeviceIds[oldIdIdx];
					lastDeviceIds = ids;
					newDevice = false;
					break;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			
			if (++count > 30)
				newDevice = false;
		}	
		return ret;
	}

	/**
	 * 分配号码 返回控制器索引(100~103）
	 * 
	 * @return int
	 */
	private static int allocatePlayerOrder(int[] playerIds) {
		int ret = -1;
		for (int i = 0; i < 4; i++) {
			if (playerIds[i] != 1) {
				playerIds[i] = 1;
				ret = i + 100;
				break;
			}
		}
		return ret;
	}

	public static void recyclePlayerOrder(BFDevice device,int[] playerIds) {
		int pos = device.getPlayerId() - 100;
		// Ids outside 100–103, such as -1, are only logged.
		if (pos < 0 || pos >= 4) {
			Log.e(logTag, "recyclePlayerOrder error: order = " + pos);
		} else {
			playerIds[pos] = 0;
			device.setPlayerId(-1);
			device.setEventId(-1);
		}
	}
}
