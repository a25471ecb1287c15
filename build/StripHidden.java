import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Build step: copies Context and ContextWrapper out of android-all without the hidden
 * {@code UserHandle getUser()}, which the public SDK the app was written against does not show.
 * The copies are put ahead of android-all for javac only, so BaseActivity may declare its own
 * {@code UserEntity getUser()}. Usage: StripHidden android-all.jar out.jar
 */
public class StripHidden {
	public static void main(String[] args) throws Exception {
		try (ZipFile in = new ZipFile(args[0]); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
			for (String name : new String[] { "android/content/Context.class", "android/content/ContextWrapper.class" }) {
				ClassWriter writer = new ClassWriter(0);
				new ClassReader(in.getInputStream(in.getEntry(name))).accept(new ClassVisitor(Opcodes.ASM9, writer) {
					@Override
					public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] ex) {
						boolean hidden = method.equals("getUser") && desc.equals("()Landroid/os/UserHandle;");
						return hidden ? null : super.visitMethod(access, method, desc, sig, ex);
					}
				}, 0);
				out.putNextEntry(new ZipEntry(name));
				out.write(writer.toByteArray());
			}
		}
	}
}
