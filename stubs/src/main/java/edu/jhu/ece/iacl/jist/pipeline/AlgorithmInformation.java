// Stand-in for the pipeline host's AlgorithmInformation: the descriptive data of an algorithm.
package edu.jhu.ece.iacl.jist.pipeline;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmInformation {
    /** An author with e-mail and website. */
    public static class AlgorithmAuthor {
        public final String name, email, website;
        public AlgorithmAuthor(String name, String email, String website) {
            this.name = name; this.email = email; this.website = website;
        }
    }

    /** A reference to cite. */
    public static class Citation {
        public final String text;
        public Citation(String text) { this.text = text; }
    }

    private final List<AlgorithmAuthor> authors = new ArrayList<>();
    private final List<Citation> citations = new ArrayList<>();
    private String website = "", description = "", longDescription = "", affiliation = "", version = "";
    private boolean editable = true;
    private DevelopmentStatus status;

    public void add(AlgorithmAuthor author) { authors.add(author); }
    public void add(Citation citation) { citations.add(citation); }
    public void setWebsite(String website) { this.website = website; }
    public void setDescription(String description) { this.description = description; }
    public void setLongDescription(String text) { this.longDescription = text; }
    public void setAffiliation(String affiliation) { this.affiliation = affiliation; }
    public void setVersion(String version) { this.version = version; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setStatus(DevelopmentStatus status) { this.status = status; }
}
