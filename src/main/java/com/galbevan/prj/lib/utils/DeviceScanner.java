/*
 * Reads the kernel input device listing by running cat on /proc/bus/input/devices and matches each
 * bus line against the vendor and product pairs in DeviceIdTable. For each match it builds a
 * BFDevice, taking the name and the Uniq address from the lines that follow. scanAllDevices stores
 * a snapshot of InputDevice ids in lastDeviceIds. It must run before waitForNewDevice or
 * waitForNewInputId, which compare fresh id lists against that snapshot to find added or removed
 * devices. Player numbers 100 to 103 are taken from, and given back to, the shared
 * ControllerService.playerIds slots.
 */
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

public class DeviceScanner {
	private final static String logTag = DeviceScanner.class.getSimpleName();
	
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
		// Kept both for the later wait methods and for giving event ids to the listed devices
		// below.
		lastDeviceIds = InputDevice.getDeviceIds();
		try {
			// 找到第一个手柄之前，其它设备不加入列表
			boolean searching = true;
			// Each device block starts with an I: Bus line that carries Vendor= and Product=; the
			// N: Name= line follows it directly.
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			
			while ((line = reader.readLine()) != null) {
				if (line.contains("I: Bus")) {
					BFDevice dev = new BFDevice();
					// The continue skips the second matching pass, so one block is never added
					// twice while the first match is still being sought.
					if (searching) {
						for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
							if (line.contains("Vendor=" + DeviceIdTable.vendorIds[i])
									&& line.contains("Product=" + DeviceIdTable.productIds[i])) {
								dev.setProductId(DeviceIdTable.productIds[i]);
								dev.setVendorId(DeviceIdTable.vendorIds[i]);
								// Reads the name line and then five more lines to find U: Uniq=,
								// so the outer loop resumes after them; a listing that ends early
								// throws, and the method then returns an empty list.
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

					// Blocks that match no pair are still listed with the flag false, so list
					// positions stay in step with the event ids given below.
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
					if (matchCount == 0) {
						dev.setBFDevice(false);
						devList.add(dev);
					}
				}
				
			}

			// 列表中的设备对应最后的几个 event id
			int idCount = lastDeviceIds.length;
			int devCount = devList.size();
			// Listed devices are paired in order with the last ids. For example, ids {2,5,6,9}
			// with three listed devices give idStart 1, so the devices get 5, 6 and 9.
			int idStart = idCount - devCount;
			for(int i = 0 ; i < devCount;i++){
				((BFDevice) devList.get(i)).setEventId(lastDeviceIds[idStart]);
				idStart++;
			}
			// MiSensor 设备的 event id 交给前一个设备
			for(int i=0;i<devList.size();i++){
				// Needs each MiSensor entry to have a predecessor in the list to receive its event
				// id.
				String name = ((BFDevice)devList.get(i)).getName();
				if(name != null && name.contains("MiSensor:")){
					((BFDevice)devList.get(i-1)).setEventId(((BFDevice)devList.get(i)).getEventId());
				}
			}
			
			Iterator i  = devList.iterator();
			while (i.hasNext()) {
				BFDevice dev = (BFDevice) i.next();
				
				// Only matched entries that are not MiSensor get a player number; when all four
				// slots are taken, the device is still added with player id -1.
				if(dev.isBFDevice() && ! dev.getName().contains("MiSensor:")){//小米的过滤掉
					dev.setPlayerId(allocatePlayerOrder(ControllerService.playerIds));
					ret.add(dev);
					ControllerService.testLogChange("添加一个eventid="+dev.getEventId()+"Name="+dev.getName() +"mac:"+dev.getMac());
					
				}
				
			}
			return ret;
		} catch (Exception e) {
			// Any failure, such as a read error or a bad index, is logged, and ret is returned
			// empty; finally always destroys the process.
			Log.e(logTag, e.toString());
		} finally {
			if (process != null)
				process.destroy();
		}

		return ret;
	}

	/**
	 * Null until scanAllDevices runs; the wait methods replace it only when they find a change.
	 */
	private static int[] lastDeviceIds = null;

	/**
	 * 查找首个设备
	 * 
	 * @return
	 */
	public static BFDevice scanFirstBFDevice() {
		Process process = null;
		BufferedReader reader = null;
		String line = null, nameLine = null, uniqLine = null;
		BFDevice ret = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			// Tests every line, not only bus lines, and returns the first match; null when nothing
			// matches or an exception is logged.
			while ((line = reader.readLine()) != null) {
				for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
					if (line.contains("Product=" + DeviceIdTable.productIds[i])
							&& line.contains("Vendor=" + DeviceIdTable.vendorIds[i])) {
						ret = new BFDevice();
						ret.setProductId(DeviceIdTable.productIds[i]);
						ret.setVendorId(DeviceIdTable.vendorIds[i]);
						nameLine = reader.readLine();
						nameLine = nameLine.replaceAll("N: Name=", "").replaceAll(
								"\"", "");
						ret.setName(nameLine);
						for (int k = 0; k < 5; k++) {
							uniqLine = reader.readLine();
							if (uniqLine.contains("U: Uniq=")) {
								ret.setMac(uniqLine.replaceAll("U: Uniq=", ""));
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
			for (int idIdx = 0; idIdx < ids.length; idIdx++) {
				int differing = 0;
				for (int oldIdIdx = 0; oldIdIdx < lastDeviceIds.length; oldIdIdx++) {
					if (ids[idIdx] != lastDeviceIds[oldIdIdx]) {
						differing++;
					}
				}
				// True only when the id differs from every old id. For example, old ids {3,5} and
				// id 7 give differing 2.
				if (differing == lastDeviceIds.length) {
					// Storing the new list here means this id is not reported again on the next
					// call.
					lastDeviceIds = ids;
					// The new id becomes the device's event id; createDevice describes the last
					// block in the listing.
					return createDevice(ids[idIdx]);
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
			// Errors are swallowed, so the result is whatever was found before the failure, or
			// null.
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

	private static BFDevice createDevice(int fromId) {
		Process process = null;
		BufferedReader reader = null;
		String name = null, line = null, busLine = null, nameLine = null, uniqLine = null;
		BFDevice ret = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()));
			// Only the last bus, name and Uniq lines of the whole listing are kept, so the match
			// below concerns the final block.
			while ((line = reader.readLine()) != null) {
				if (line.contains("I: Bus")) {
					busLine = line;
					continue;
				}
				if (line.contains("N: Name=")) {
					nameLine = line;
					continue;
				}
				if (line.contains("U: Uniq=")) {
					uniqLine = line;
					continue;
				}
			}
			// With no bus line in the listing, busLine is null, the exception is swallowed, and
			// null is returned.
			for (int i = 0; i < DeviceIdTable.productIds.length; i++) {
				if (busLine.contains("Product=" + DeviceIdTable.productIds[i])
						&& busLine.contains("Vendor=" + DeviceIdTable.vendorIds[i])) {
					ret = new BFDevice();
					ret.setEventId(fromId);
					ret.setProductId(DeviceIdTable.productIds[i]);
					ret.setVendorId(DeviceIdTable.vendorIds[i]);
					name = nameLine.replaceAll("N: Name=", "").replaceAll("\"",
							"");
					// A MiSensor device gets a fixed display name, and its address comes from the
					// last non-empty Uniq anywhere in the listing rather than from this block.
					if (name.contains("MiSensor:")) {
						name = "小米蓝牙手柄";
						ret.setMac(readUniqId());
					} else {
						if (uniqLine.contains("U: Uniq=")) {
							ret.setMac(uniqLine.replaceAll("U: Uniq=", ""));
						}
					}
					ret.setName(name);
					// A player slot is claimed as soon as the pair matches.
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
	
	public static int waitForNewInputId() {
		boolean waiting = true;
		int ret = -1;
		
		int count = 0;
		
		// Sleeps 100 ms after each pass, even the pass that found a removal, and stops when count
		// reaches 31, about 3.1 s; it returns -1 on timeout and keeps polling after an interrupt.
		while (waiting) {
			int[] ids = InputDevice.getDeviceIds();
			// An old id equal to none of the current ids was removed, and the first one in old
			// order is returned. For example, old {3,5,7} and current {3,7}: id 5 gives differing
			// 2, which equals the length, so 5 is returned.
			for (int oldIdIdx = 0; oldIdIdx < lastDeviceIds.length; ++oldIdIdx) {
				int differing = 0;
				for(int i = 0; i < ids.length; ++ i ){
					if(lastDeviceIds[oldIdIdx] != ids[i]){
						differing ++;	
					}
				}
				// An empty current list makes differing 0, so the first old id counts as removed.
				if(differing == ids.length){
					ret = lastDeviceIds[oldIdIdx];
					// On timeout the snapshot stays unchanged.
					lastDeviceIds = ids;
					waiting = false;
					break;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			
			if (++count > 30)
				waiting = false;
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
			// Takes the first slot whose value is not 1 and marks it 1. For example, slots
			// {1,0,1,1} give slot 1, so 101 is returned; when all four are taken, -1 is returned.
			// The array needs at least four entries.
			if (playerIds[i] != 1) {
				playerIds[i] = 1;
				ret = i + 100;
				break;
			}
		}
		return ret;
	}

	public static void recyclePlayerOrder(BFDevice device,int[] playerIds) {
		// Player id 101 clears slot 1; an unallocated device with id -1 gives pos -101, which is
		// only logged.
		int pos = device.getPlayerId() - 100;
		if (pos < 0 || pos >= 4) {
			Log.e(logTag, "recyclePlayerOrder error: order = " + pos);
		} else {
			playerIds[pos] = 0;
			// Both ids are reset to -1 so the device no longer holds a slot or an event id.
			device.setPlayerId(-1);
			device.setEventId(-1);
		}
	}
}
