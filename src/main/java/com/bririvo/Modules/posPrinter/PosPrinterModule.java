/*
 * Exposes printer operations to the web layer: listing USB and Bluetooth printers, pairing and
 * unpairing Bluetooth devices, querying status, sending raw commands and printing task lists. Each
 * jsmethod_ method reads its arguments from a UZModuleContext and answers through success or error
 * on that same context. Quick work, such as listing bonded devices, replies on the calling thread.
 * Status queries, raw commands and printing are handed to Runnable tasks on new threads.
 * Connections come from PrinterConnector, and the static context and handler set in the
 * constructor are shared with helper classes.
 */
package com.bririvo.Modules.posPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;
import com.bririvo.Modules.posPrinter.device.BluetoothScanner;
import com.bririvo.Modules.posPrinter.device.BluetoothDeviceInfo;
import com.bririvo.Modules.posPrinter.device.UsbPrinterFinder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosPrinterModule extends UZModule {

	/**
	 * Every constructor call overwrites these fields, so they always refer to the most recently
	 * created module's web view context and to a Handler bound to the thread that created it.
	 */
	public static Handler staticHandler;
	public static Context staticContext;

	public PosPrinterModule(UZWebView webView) {
		super(webView);
		staticHandler = new Handler();
		staticContext = webView.getContext();
	}

	/**
	 * Reports every USB device the finder lists, marking it as a printer only when its first
	 * interface has the USB printer class.
	 */
	public void jsmethod_getUsbPrinters(UZModuleContext uzModuleContext) {
		try {
			UsbPrinterFinder finder = new UsbPrinterFinder(PosPrinterModule.staticContext);
	        List<UsbDevice> usbDevices = finder.listDevices();
	        JSONArray devicesJson = new JSONArray();

	        for(UsbDevice usbDevice : usbDevices) {
	        	try {
		            int interfaceCount = usbDevice.getInterfaceCount();
		            // Only interface 0 is checked, so a device whose printer interface comes later
		            // is reported with type none.
		            UsbInterface usbInterface = usbDevice.getInterface(0);
		            String type = "none";
		            if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
		            	type = "Printer";
		            }
		            String address = "";
		            // getSerialNumber needs API 21, so older systems leave out the serial. For
		            // example, product 22304 with a printer interface and serial A1 gives
		            // u:22304:Printer:A1, or u:22304:Printer before API 21.
		            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		            	address = "u:" + usbDevice.getProductId() + ":" + type + ":" + usbDevice.getSerialNumber();
		            }
		            else {
						address = "u:" + usbDevice.getProductId() + ":" + type;
		            }
		            Log.i("usb device", address);
		            JSONObject deviceJson = new JSONObject();
		            deviceJson.put("name", usbDevice.getDeviceName());
		            deviceJson.put("address", address);
		            devicesJson.put(deviceJson);
	        	}
	        	catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	        uzModuleContext.success(devicesJson.toString(), true, true);
		}
		catch (Exception e) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
		}
	}

	public void jsmethod_getBluetoothPrinters(UZModuleContext uzModuleContext) {
		try {
			String status = uzModuleContext.optString("status");
			BluetoothScanner scanner = new BluetoothScanner();
			// When status is bonded, the answer is built synchronously from the paired devices;
			// any other value starts a discovery whose results go to PrinterScanCallback.
			if("bonded".equals(status)) {
				List<BluetoothDeviceInfo> results = new ArrayList<BluetoothDeviceInfo>();
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					throw new Exception("该设备不支持蓝牙或者未启用蓝牙功能，请先打开蓝牙功能");
				}
				Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
				if (devices.size() > 0) {
					BluetoothDevice device;
					BluetoothDeviceInfo newBTDeviceInfo;
					Iterator<BluetoothDevice> iterator = devices.iterator();
					while (iterator.hasNext()) {
						device = iterator.next();
						newBTDeviceInfo = new BluetoothDeviceInfo(scanner);
	    				newBTDeviceInfo.name = device.getName();
	    				newBTDeviceInfo.address = device.getAddress();
	    				newBTDeviceInfo.bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
	    				results.add(newBTDeviceInfo);
					}
				}
			    uzModuleContext.success(BluetoothScanner.devicesToJson(results), true, true);
			    return;
			}
			// Discovery is asynchronous: this method returns without replying, and the callback is
			// given the module context so that it can answer later.
			PrinterScanCallback scanCallback = new PrinterScanCallback(this, uzModuleContext);
			scanner.startDiscovery(mContext, scanCallback);
		}
		catch (Exception e) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
		}
	}

	public void jsmethod_getPrinterStatus(UZModuleContext uzModuleContext) {
		// Connecting and querying run on a fresh thread so that this call returns at once; the
		// task sends the reply itself.
		new Thread(new PrinterStatusTask(this, uzModuleContext)).start();
	}

	public void jsmethod_sendEscCommandToPrinter(UZModuleContext uzModuleContext) {
		new Thread(new RawCommandTask(this, uzModuleContext)).start();
	}

	public void jsmethod_createBondToPrinter(UZModuleContext uzModuleContext) {
		// The address defaults to the literal string null, which is not a valid Bluetooth address,
		// so getRemoteDevice throws and the catch reports an error; the pin defaults to 0000.
		String address = uzModuleContext.optString("address", "null");
		String pin = uzModuleContext.optString("pin", "0000");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", "该设备不支持蓝牙或者未启用蓝牙功能，请先打开蓝牙功能");
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
			return;
		}
		// Discovery is cancelled before pairing because an ongoing scan slows or disrupts bonding.
		if(mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		BondReceiver mPairReceiver = null;
		try {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				throw new Exception("未找到指定的蓝牙设备");
			}
			// A device that is already paired succeeds at once, without registering a receiver.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				JSONObject status = new JSONObject();
				status.put("result", "ok");
				uzModuleContext.success(status, true);
				return;
			}
			// The receiver is registered before createBond is invoked, so no BOND_STATE_CHANGED or
			// PAIRING_REQUEST broadcast is missed. On this path the method itself replies only when
			// pairing can't start; BondReceiver is given the context and the address.
			mPairReceiver = new BondReceiver(this, address, uzModuleContext);
			IntentFilter filter = new IntentFilter();  
			filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			uzModuleContext.getContext().registerReceiver(mPairReceiver, filter);

			// setPin and createBond are hidden APIs, so they are called through reflection
			Method setPinMethod =  device.getClass().getMethod("setPin", byte[].class);
			// The pin bytes come from the platform default charset; for 0000 that is four ASCII
			// digit bytes.
			setPinMethod.invoke(device, pin.getBytes());
			boolean result = (Boolean) device.getClass().getMethod("createBond").invoke(device);
			if (!result) {
				throw new Exception("蓝牙配对失败");
			}
		}
		catch (Exception e) {
			if (mPairReceiver != null) {
				uzModuleContext.getContext().unregisterReceiver(mPairReceiver);
			}
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
		}
	}

	public void jsmethod_removeBondToPrinter(UZModuleContext uzModuleContext) {
		String address = uzModuleContext.optString("address", "null");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", "该设备不支持蓝牙或者未启用蓝牙功能，请先打开蓝牙功能");
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
			return;
		}
		if(mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		try {
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			boolean result = true;
			// The reply is ok whether or not the device was bonded, as long as the removeBond call
			// succeeds.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				Method m = device.getClass().getMethod("removeBond");
                result = (boolean) m.invoke(device);
            }
			if (!result) {
				throw new Exception("取消蓝牙配对失败");
			}
			JSONObject status = new JSONObject();
			status.put("result", "ok");
			uzModuleContext.success(status, true);
		}
		catch (Exception e) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			uzModuleContext.error(null, errObj, true);
		}
	}

	public void jsmethod_printOnSpecifiedPrinters(UZModuleContext uzModuleContext) {
		// lock, errorBuffer and errors are created per call and passed to the worker, so
		// concurrent print jobs keep separate error lists.
		JSONArray taskList = uzModuleContext.optJSONArray("taskList");
		ReentrantLock lock = new ReentrantLock();
		StringBuffer errorBuffer = new StringBuffer();
		JSONArray errors = new JSONArray();
		try {
			for (int i = 0; i < taskList.length(); i++) {
				JSONObject taskObj = taskList.getJSONObject(i);
				String printerAddr = taskObj.getString("printerAddr");
				String pin = taskObj.optString("pin", "0000");
				boolean canReadStatus = taskObj.optBoolean("canReadStatus", true);
				boolean keepAlive = taskObj.optBoolean("keepAlive", false);
				// Keep-alive connections are opened here on the calling thread before the worker
				// starts. A malformed task ends this loop early, and the catch below discards that
				// error so printing still starts.
				if (keepAlive) {
					PrinterConnector.create(printerAddr, pin, keepAlive, canReadStatus);
				}
			}
		} catch (Exception e1) {
		}
		new Thread(new PrintWaiter(this, taskList, lock, errorBuffer, errors, uzModuleContext)).start();
	}

	public void jsmethod_print(UZModuleContext uzModuleContext) {
		JSONArray taskList = uzModuleContext.optJSONArray("taskList");
		ReentrantLock lock = new ReentrantLock();
		StringBuffer errorBuffer = new StringBuffer();
		JSONArray errors = new JSONArray();
		try {
			for (int i = 0; i < taskList.length(); i++) {
				JSONObject taskObj = taskList.getJSONObject(i);
				String printerAddr = taskObj.getString("printerAddr");
				String pin = taskObj.optString("pin", "0000");
				boolean canReadStatus = taskObj.optBoolean("canReadStatus", true);
				boolean keepAlive = taskObj.optBoolean("keepAlive", false);
				// Keep-alive connections are opened in advance, just as in
				// printOnSpecifiedPrinters; the difference is that the list goes to PrintRunner
				// instead of PrintWaiter.
				if (keepAlive) {
					PrinterConnector.create(printerAddr, pin, keepAlive, canReadStatus);
				}
			}
		} catch (Exception e) {
		}
		new Thread(new PrintRunner(this, taskList, lock, errorBuffer, errors, uzModuleContext)).start();
	}
}
