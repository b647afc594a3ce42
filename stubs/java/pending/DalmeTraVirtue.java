// PENDING: compile stand-in for the first-commit cn/com/dalmetra/ui/DalmeTraVirtue.java (src/main/java, issue 10),
// which is still in the pom's exclude list but which files in the build name. Delete this file
// when that file's exclude line goes (javac would then see the class twice). It lies outside its
// package's folder because the pom's excludes match that path in every source root.
package cn.com.dalmetra.ui;

import android.app.Activity;

public class DalmeTraVirtue extends Activity {
}
