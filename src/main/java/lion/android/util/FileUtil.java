/*
 * Writes a bitmap into the app's private files directory and returns the written file's absolute
 * path.
 */
package lion.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 把图片保存到应用内部文件目录，.png 存为 PNG，其余存为 JPEG，返回绝对路径
     */
    public static String FileSaveToInside(Context context, String name, Bitmap bitmap) throws IOException {
        File file = new File(context.getFilesDir(), name);
        // The extension check ignores case, so "A.PNG" is saved as PNG; any other name is saved as
        // JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getAbsolutePath();
    }
}
