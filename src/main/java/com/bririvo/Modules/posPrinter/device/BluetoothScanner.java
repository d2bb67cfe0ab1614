/*
 * Provides Bluetooth discovery plus static helpers for rendering labels. Discovery clears the
 * shared device list, registers DeviceReceiver for found and finished broadcasts, and stores a
 * handler. The receiver then fills the list and hands it to that handler. renderLabel parses tag
 * markup into Android views on a white RelativeLayout. It captures the layout as a bitmap and
 * feeds it to LabelBuilder, whose command list becomes the returned bytes. The QR and Base64
 * helpers return null instead of throwing.
 */
package com.bririvo.Modules.posPrinter.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bririvo.Modules.posPrinter.PosPrinterModule;
import com.bririvo.Modules.posPrinter.label.LabelBuilder;
import com.bririvo.Modules.posPrinter.label.Direction;
import com.bririvo.Modules.posPrinter.label.ByteConverter;
import com.bririvo.Modules.posPrinter.label.Mirror;
import com.bririvo.Modules.posPrinter.label.Toggle;
import com.bririvo.Modules.posPrinter.label.WriteMode;
import com.bririvo.Modules.posPrinter.markup.parser.Tag;
import com.bririvo.Modules.posPrinter.markup.parser.TagParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothScanner {
	/**
	 * Filled by DeviceReceiver during discovery and reused across runs.
	 */
	List<BluetoothDeviceInfo> devices = null;
	/**
	 * One-shot target for the finished result; DeviceReceiver clears it after sending.
	 */
	Handler resultHandler = null;
	public String address = null;
	BroadcastReceiver receiver = new DeviceReceiver(this);


	public static Bitmap decodeBase64(String input) {
		Bitmap bitmap = null;
		try {
			// Base64.decode throws on malformed input, which is caught. BitmapFactory returns null
			// for undecodable bytes, so callers must handle null either way.
			byte[] bytes = Base64.decode(input, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap createQrCode(String text, int width, int height, Bitmap logo) {
		Bitmap bitmap = null;
		try {
			if (text == null || "".equals(text)) {
				return null;
			}
			// 配置参数
			Hashtable hashtable = new Hashtable();
			hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H error correction lets the code still scan when part of it is damaged, at the
			// cost of a denser symbol.
			hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别

			// 生成矩阵 调用zxing二维码生成工具类创建这个二维码图片。

			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hashtable);

			// One ARGB value per pixel, stored row by row at index y * width + x. For example,
			// width 150 gives 22500 entries, and pixel (3, 2) sits at 303.
			int[] pixels = new int[width * height];

			// 下面这里按照二维码的算法，逐个生成二维码的图片，这里其实就是一个双重循环。这里会将二维码的图片初始化为2位图。
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {

						// Set modules become opaque black, all others opaque white.
						pixels[y * width + x] = 0xff000000;

					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	public static String devicesToJson(List<BluetoothDeviceInfo> devices) {
		JSONArray array = new JSONArray();

		Iterator<BluetoothDeviceInfo> iterator = devices.iterator();
		while (iterator.hasNext()) {
			BluetoothDeviceInfo info = iterator.next();
			JSONObject object = new JSONObject();
			try {
				object.put("name", info.name);
				object.put("address", info.address);
				// Android's JSONObject.put drops the key when the value is null, so a device
				// without a name has no "name" entry. A JSONException skips only that device.
				object.put("isBonded", info.bonded);
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	public static byte[] renderLabel(int columns, int rows, int density, String content) {
		TagParser parser = new TagParser(content);
		LabelBuilder labelBuilder = new LabelBuilder();
		labelBuilder.setSize(columns, rows);
		labelBuilder.setDensity(density);
		labelBuilder.setDirection(Direction.FORWARD, Mirror.NORMAL);
		labelBuilder.setReference(0, 0);
		labelBuilder.setTear(Toggle.ON);
		labelBuilder.clear();

		// The view is sized 7.5 pixels per unit, truncated to an int. For example, 40 columns
		// gives 300 pixels, and 41 gives 307.
		int dots = (int) (columns * 7.5);
		RelativeLayout layout = new RelativeLayout(PosPrinterModule.staticContext);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new ViewGroup.LayoutParams(dots, (int) (rows * 7.5)));

		for (Tag tag : parser.tags) {
			if (tag.name.equals("text")) {
				String size = tag.getAttribute("size");
				if (size == null) {
					size = "20";
				}
				String left = tag.getAttribute("left");
				if (left == null) {
					left = "0";
				}
				String top = tag.getAttribute("top");
				if (top == null) {
					top = "0";
				}
				String center = tag.getAttribute("center");
				String rotate = tag.getAttribute("rotate");
				if (rotate == null) {
					rotate = "0";
				}
				String bold = tag.getAttribute("bold");
				TextView textView = new TextView(PosPrinterModule.staticContext);

				RelativeLayout.LayoutParams params;

				// Only "true" or "1" turn centering on. A centered text spans the full label width
				// with centered gravity, while other texts wrap their content.
				if (center != null && (center.equals("true") || center.equals("1"))) {
					params = new RelativeLayout.LayoutParams(dots, RelativeLayout.LayoutParams.WRAP_CONTENT);
					textView.setGravity(Gravity.CENTER);
				} else {
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}


				// left, top and size are read as whole pixels. A non-integer value throws
				// NumberFormatException out of renderLabel for text and qr tags.
				params.setMargins(Integer.parseInt(left), Integer.parseInt(top), 0, 0);
				textView.setLayoutParams(params);

				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(size));
				if (bold != null && (bold.equals("true") || bold.equals("1"))) {
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}

				if (!rotate.equals("0")) {
					textView.setRotation(Float.parseFloat(rotate));
				}
				textView.setText(tag.value);
				layout.addView(textView);
			} else if (tag.name.equals("img")) {
				String left = tag.getAttribute("left");
				if (left == null) {
					left = "0";
				}
				String top = tag.getAttribute("top");
				if (top == null) {
					top = "0";
				}
				String rotate = tag.getAttribute("rotate");
				if (rotate == null) {
					rotate = "0";
				}

				try {
					// A null bitmap makes getHeight throw, and the empty catch below then skips
					// this image.
					Bitmap bitmap = decodeBase64(tag.value);
					int bitmapHeight = bitmap.getHeight();

					// 创建一个灰度化后的图片
					Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmapHeight, Bitmap.Config.RGB_565);
					Canvas c = new Canvas(grayscale);
					Paint pt = new Paint();
					ColorMatrix cm = new ColorMatrix();
					// Zero saturation draws the image in gray into an RGB_565 copy. The source is
					// recycled after drawing and must not be used again.
					cm.setSaturation(0);

					ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
					pt.setColorFilter(f);
					c.drawBitmap(bitmap, 0, 0, pt);

					bitmap.recycle();

					ImageView imageView = new ImageView(PosPrinterModule.staticContext);
					if (!rotate.equals("0")) {
						imageView.setRotation(Float.parseFloat(rotate));
					}
					layout.addView(imageView);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(Integer.parseInt(left), Integer.parseInt(top), 0, 0);
					imageView.setLayoutParams(params);

					imageView.setImageBitmap(grayscale);
				} catch (Exception e) {
				}
			} else if (tag.name.equals("qr")) {
				String left = tag.getAttribute("left");
				if (left == null) {
					left = "0";
				}
				String top = tag.getAttribute("top");
				if (top == null) {
					top = "0";
				}
				String qrWidth = tag.getAttribute("width");
				if (qrWidth == null) {
					qrWidth = "150";
				}
				String rotate = tag.getAttribute("rotate");
				if (rotate == null) {
					rotate = "0";
				}
				// An empty value makes createQrCode return null, leaving an empty ImageView.
				Bitmap qrcode = createQrCode(tag.value, Integer.parseInt(qrWidth), Integer.parseInt(qrWidth), null);
				ImageView imageView = new ImageView(PosPrinterModule.staticContext);
				if (!rotate.equals("0")) {
					imageView.setRotation(Float.parseFloat(rotate));
				}
				layout.addView(imageView);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(Integer.parseInt(left), Integer.parseInt(top), 0, 0);
				imageView.setLayoutParams(params);

				imageView.setImageBitmap(qrcode);
			}
		}

		layout.setDrawingCacheEnabled(true);
		layout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		layout.setDrawingCacheBackgroundColor(Color.WHITE);
		// Unspecified specs let the layout measure to its children's extent. The measured size,
		// not the layout params set earlier, decides the captured bitmap size.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		layout.layout(0, 0, layout.getMeasuredWidth(), layout
				.getMeasuredHeight());
		layout.buildDrawingCache();
		Bitmap colored = layout.getDrawingCache();

		// The captured bitmap's own width is passed along, so the label image matches the rendered
		// layout.
		labelBuilder.addBitmap(10, 10, WriteMode.OVERWRITE, colored.getWidth(), colored);

		// The cache is freed only after addBitmap has used the bitmap.
		layout.destroyDrawingCache();

		labelBuilder.addPrint(1, 1);
		List<Object> command = labelBuilder.getCommand();
		return ByteConverter.toBytes(command);

	}


	public final void startDiscovery(Context context, Handler handler) throws Exception {
		if (this.devices == null) {
			this.devices = new ArrayList<>();
		} else {
			this.devices.clear();
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Throws when the device has no adapter or Bluetooth is off. The device list has already
		// been reset by this point.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			throw new Exception("该设备不支持蓝牙或者未启用蓝牙功能，请先打开蓝牙功能");
		}
		if (bluetoothAdapter.isDiscovering()) {
			// Any discovery already in progress is cancelled so the new run starts fresh.
			bluetoothAdapter.cancelDiscovery();
		}
		IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
		intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		context.registerReceiver(this.receiver, intentFilter);
		// The handler is stored before discovery starts so the finished broadcast can find it.
		this.resultHandler = handler;
		bluetoothAdapter.startDiscovery();
	}
}
