// Build step, run by gmavenplus in phase initialize: puts the androidx, Compose, coil and
// Robolectric graphs on the class path, and makes the R classes and resource apk that an Android
// build would make. Their POMs name AARs without <type>aar</type> and pin exact versions that
// conflict, so Maven can't take them as plain dependencies. Here the whole graph is collected
// without conflict resolution, the highest version of each group:artifact wins (dependencyManagement
// above that), each AAR is unpacked, and Debian's aapt builds R and resources.ap_ from the res/ of
// the app and of every AAR.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyCollectionException
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest

import java.util.zip.ZipFile
import javax.tools.ToolProvider

def roots = [
    compile: ['androidx.activity:activity-compose:aar:1.9.3',
              'androidx.compose.ui:ui-android:aar:1.7.6',
              'androidx.compose.material3:material3-android:aar:1.3.1',
              'androidx.compose.material:material-icons-core-android:aar:1.7.6',
              'androidx.security:security-crypto:aar:1.1.0',
              'io.coil-kt:coil-compose:aar:2.7.0',
              'com.squareup.okhttp3:okhttp:4.12.0',
              'com.google.code.gson:gson:2.11.0'],
    test: ['org.robolectric:robolectric:4.18.1',
           'androidx.compose.ui:ui-test-junit4-android:aar:1.7.6',
           'androidx.test:monitor:aar:1.8.0',
           'androidx.test:core:aar:1.5.0',
           'junit:junit:4.13.2',
           'com.squareup.okhttp3:mockwebserver:4.12.0',
           'com.squareup.okhttp3:okhttp-tls:4.12.0'],
]

def system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
repoSession.dependencyGraphTransformer = null
def repos = project.remoteProjectRepositories
def pins = (project.dependencyManagement?.dependencies ?: []).collectEntries { ["$it.groupId:$it.artifactId", it.version] }

// group:artifact -> [version, scope]; compile wins over test
def chosen = [:]
roots.each { scope, coords ->
    def request = new CollectRequest(coords.collect { new Dependency(new DefaultArtifact(it), scope) }, null, repos)
    def root
    try {
        root = system.collectDependencies(repoSession, request).root
    } catch (DependencyCollectionException e) {
        root = e.result.root
        log.warn("android-deps: ${e.message}")
    }
    def seen = [] as Set
    def walk
    walk = { node ->
        if (!seen.add(System.identityHashCode(node))) return
        def a = node.dependency?.artifact
        if (a != null) {
            def ga = "$a.groupId:$a.artifactId"
            def old = chosen[ga]
            def newer = old == null || new ComparableVersion(a.version) > new ComparableVersion(old[0])
            chosen[ga] = [newer ? a.version : old[0], old?.getAt(1) == 'compile' ? 'compile' : scope]
        }
        node.children.each(walk)
    }
    walk(root)
}
pins.each { ga, v -> if (chosen[ga]) chosen[ga][0] = v }
// Already a project dependency.
chosen.remove('org.robolectric:android-all')

def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def added = [] as LinkedHashSet
def manifests = []
def resDirs = []
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def addJar = { String g, String a, String v, String classifier, String scope, File file ->
    def artifact = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', classifier,
            jarHandler)
    artifact.file = file
    added << artifact
}
chosen.each { ga, vs ->
    def (g, a) = ga.split(':')
    def (v, scope) = vs
    def file = ['aar', 'jar'].findResult { ext ->
        try {
            system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
        } catch (Exception ignored) {
            null
        }
    }
    if (file == null) {
        log.info("android-deps: no aar or jar for $ga:$v (POM only)")
        return
    }
    if (!file.name.endsWith('.aar')) {
        addJar(g, a, v, null, scope, file)
        return
    }
    def dir = new File(aarDir, "$ga:$v".replace(':', '-'))
    if (!dir.exists()) {
        new ZipFile(file).withCloseable { zip ->
            zip.entries().findAll { !it.directory && (it.name in ['classes.jar', 'AndroidManifest.xml'] ||
                    it.name.startsWith('res/') || it.name ==~ 'libs/[^/]+\\.jar') }.each { entry ->
                def out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
                // aapt 10 reads neither the <id> form that aapt2 writes nor API 31's lStar.
                if (entry.name ==~ 'res/values[^/]*/[^/]+\\.xml') {
                    out.text = out.text.replaceAll('<id name=("[^"]*")\\s*/>', '<item type="id" name=$1/>')
                            .replaceAll('<attr name="android:lStar"\\s*/>', '')
                }
            }
        }
    }
    if (new File(dir, 'classes.jar').exists()) addJar(g, a, v, null, scope, new File(dir, 'classes.jar'))
    new File(dir, 'libs').listFiles()?.each { addJar(g, a, v, it.name - '.jar', scope, it) }
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) manifests << manifest
}

// R classes for every library package, and the resource apk Robolectric loads.
def packages = manifests.collect { (it.text =~ /package="([^"]+)"/)[0][1] }.unique()
def gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-J', gen.path, '-M', "$project.basedir/src/main/AndroidManifest.xml",
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk.path,
               '--extra-packages', packages.join(':'), '-S', "$project.basedir/src/main/res"]
resDirs.each { command += ['-S', it.path] }
def aapt = new ProcessBuilder(command*.toString()).redirectErrorStream(true).start()
def aaptOutput = aapt.inputStream.text
if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$aaptOutput")
// The app's own R.java is hand-written and stays.
new File(gen, 'com/example/easypasscard/R.java').delete()
def rClasses = new File(target, 'r-classes')
rClasses.mkdirs()
def sources = []
gen.eachFileRecurse { if (it.name == 'R.java') sources << it.path }
if (ToolProvider.systemJavaCompiler.run(null, null, null, *(['-nowarn', '-d', rClasses.path] + sources)) != 0) {
    throw new IllegalStateException('javac failed on the generated R classes')
}
addJar('com.example', 'library-r', '1.0', null, 'compile', rClasses)

// Robolectric finds the manifest and resources through this file on the test class path.
def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=$project.basedir/src/main/AndroidManifest.xml
android_resource_apk=$apk.path
android_custom_package=com.example.easypasscard
"""

project.setResolvedArtifacts((project.artifacts + added) as LinkedHashSet)
log.info("android-deps: ${added.size()} class path entries, ${packages.size()} R packages")
