// PENDING: compile stand-in for the first-commit cn/p/dtn/dmtstores/ProductNewActivity.java (src/main/java, issue 8),
// which is still in the pom's exclude list but which files in the build name. Delete this file
// when that file's exclude line goes (javac would then see the class twice). It lies outside its
// package's folder because the pom's excludes match that path in every source root.
package cn.p.dtn.dmtstores;

import android.app.Activity;

public class ProductNewActivity extends Activity {
}
