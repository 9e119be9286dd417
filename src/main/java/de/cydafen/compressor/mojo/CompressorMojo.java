/*
 * Runs as a Maven goal, by default in the generate-resources phase, and passes its configured
 * settings to Compressor before running it once. Maven fills each field from plugin configuration
 * or a compressor.* property before execute is called.
 */
package de.cydafen.compressor.mojo;

import de.cydafen.compressor.Compressor;

import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "compressor", defaultPhase = LifecyclePhase.GENERATE_RESOURCES, requiresProject = true)
public class CompressorMojo extends AbstractMojo {

    /**
     * With no default value, this list stays null unless the build configures it.
     */
    @Parameter(property = "compressor.scanLocations")
    private List<String> scanLocations;

    @Parameter(property = "compressor.fileTypes", defaultValue = "html")
    private List<String> fileTypes;

    @Parameter(property = "compressor.defaultOutputDir", defaultValue = "target/compressor")
    private String       defaultOutputDir;

    @Parameter(property = "compressor.defaultFileName", defaultValue = "resources")
    private String       defaultFileName;

    @Parameter(property = "compressor.defaultVersion", defaultValue = "")
    private String       defaultVersion;

    /**
     * With no default value, this stays null unless configured.
     */
    @Parameter(property = "compressor.defaultBasePath")
    private String       defaultBasePath;


    @Override
    public void execute() throws MojoExecutionException {
        // Arguments are positional, so their order must match the Compressor constructor's
        // parameters.
        Compressor compressor = new Compressor(scanLocations, fileTypes, defaultOutputDir, defaultFileName, defaultVersion, defaultBasePath);
        compressor.compress();
    }

}
