/*
 * Checks two things. The first is SkillParser.parseContent, which turns a SKILL.md text into a
 * Skill or a kotlin Result.Failure; the text is a block between --- lines holding name,
 * description and an optional JSON metadata object, followed by a body. The second is
 * SkillRegistry.filterEligible, which picks skills out of registry.skills. parseContent hands back
 * a plain Object, so the tests cast it to Skill on success or to Result.Failure on error.
 * filterEligible takes lambda predicates from the caller, so whether a binary or env entry exists
 * is decided by the test and not by the machine running it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkillParserTest {
    /**
     * A full sample: a quoted name, a multi-line metadata object whose single top-level key holds
     * emoji, category, keywords and requires, and a body after a blank line.
     */
    static final String WEATHER = "---\n"
            + "name: \"weather\"\n"
            + "description: Look up the forecast\n"
            + "metadata:\n"
            + "  {\n"
            + "    \"fensavio\": {\"emoji\": \"W\", \"category\": \"tools\", \"keywords\": [\"rain\"],\n"
            + "      \"requires\": {\"bins\": [\"curl\"], \"any_bins\": [\"jq\", \"python3\"], \"env\": [\"API_KEY\"]}}\n"
            + "  }\n"
            + "---\n\n"
            + "Run curl wttr.in\n";

    private final SkillParser parser = new SkillParser();

    @Test
    public void parsesFrontmatterMetadataAndBody() {
        Skill skill = (Skill) parser.parseContent(WEATHER, SkillLocation.WORKSPACE, "/w/weather/SKILL.md");
        assertEquals("weather", skill.getName());
        assertEquals("Look up the forecast", skill.getDescription());
        assertEquals("W", skill.getEmoji());
        assertEquals("tools", skill.getCategory());
        // The keywords list in metadata becomes the skill's tags.
        assertEquals(Collections.singletonList("rain"), skill.getTags());
        // The content is the body with its leading blank line and trailing newline trimmed, while
        // rawContent keeps the whole input unchanged.
        assertEquals("Run curl wttr.in", skill.getContent());
        assertEquals(WEATHER, skill.getRawContent());
        assertEquals(Arrays.asList("jq", "python3"), skill.metadata.getRequires().getAnyBins());
    }

    @Test
    public void filterKeepsEnabledAllowedSkillsWhoseRequirementsAreMet() {
        Skill weather = (Skill) parser.parseContent(WEATHER, SkillLocation.WORKSPACE, "w");
        Skill plain = (Skill) parser.parseContent("---\nname: plain\ndescription: d\n---\nbody", SkillLocation.BUNDLED, "p");
        SkillRegistry registry = new SkillRegistry(RuntimeEnvironment.getApplication());
        // Skills are put straight into the registry map, so the filter sees exactly these two.
        registry.skills.put("weather", weather);
        registry.skills.put("plain", plain);
        Function1<String, Boolean> yes = s -> true;
        // This bin predicate finds curl and python3 but not jq, so weather meets both its bins
        // list and its any_bins list, where python3 is enough.
        Function1<String, Boolean> curlAndPython = s -> s.equals("curl") || s.equals("python3");

        assertEquals(Arrays.asList(weather, plain), registry.filterEligible(yes, yes, true, yes, yes, curlAndPython, null, null));
        // a required binary absent, or none of any_bins present, or an env entry missing: not eligible
        assertEquals(Collections.singletonList(plain), registry.filterEligible(yes, yes, true, yes, yes, s -> !s.equals("curl"), null, null));
        // Only curl is found, so bins passes, but neither jq nor python3 is there, so weather
        // fails on any_bins alone.
        assertEquals(Collections.singletonList(plain), registry.filterEligible(yes, yes, true, yes, yes, s -> s.equals("curl"), null, null));
        // The fourth predicate answers the env check, and returning false leaves API_KEY missing.
        assertEquals(Collections.singletonList(plain), registry.filterEligible(yes, yes, true, s -> false, yes, curlAndPython, null, null));
        // allow list: only names on it; an empty list allows none
        assertEquals(Collections.singletonList(plain), registry.filterEligible(yes, yes, true, yes, yes, curlAndPython, Collections.singletonList("plain"), null));
        assertTrue(registry.filterEligible(yes, yes, true, yes, yes, curlAndPython, Collections.emptyList(), null).isEmpty());
        // "always" skips every check; an os list naming neither this system nor android/linux rules a skill out
        registry.skills.clear();
        registry.skills.put("a", (Skill) parser.parseContent("---\nname: a\ndescription: d\nmetadata:\n{\"fensavio\": {\"always\": true, \"requires\": {\"bins\": [\"none\"]}}}\n---\n", SkillLocation.WORKSPACE, "a"));
        registry.skills.put("w", (Skill) parser.parseContent("---\nname: w\ndescription: d\nmetadata:\n{\"fensavio\": {\"os\": [\"windows\"]}}\n---\n", SkillLocation.WORKSPACE, "w"));
        // Skill a needs a binary named none that s -> false never finds, yet it stays eligible
        // through always. Skill w has no requires at all and is still dropped by its os list.
        assertEquals(Collections.singletonList(registry.skills.get("a")), registry.filterEligible(yes, yes, true, yes, yes, s -> false, null, null));
        registry.skills.put("weather", weather);
        registry.skills.put("plain", plain);
        // only an explicit enabled=false disables
        Map<String, SkillsConfig.SkillConfig> configs = Map.of("weather", new SkillsConfig.SkillConfig(false), "plain", new SkillsConfig.SkillConfig(null));
        // SkillConfig(null) leaves enabled unset and plain stays in, while false removes weather
        // even though it is on the allow list.
        assertEquals(Collections.singletonList(plain), registry.filterEligible(yes, yes, true, yes, yes, curlAndPython, Arrays.asList("weather", "plain"), configs));
    }

    @Test
    public void malformedSkillMdIsAFailureNamingWhatIsMissing() {
        // Each pair is an input and the reason expected after the 'Invalid SKILL.md: ' prefix. The
        // cases leave out, in turn, the opening ---, the closing ---, the name and the
        // description.
        List<String[]> cases = Arrays.asList(
                new String[]{"name: x\ndescription: y\n", "missing frontmatter start"},
                new String[]{"---\nname: x\ndescription: y\n", "missing frontmatter end"},
                new String[]{"---\ndescription: y\n---\n", "missing 'name' field"},
                new String[]{"---\nname: x\n---\n", "missing 'description' field"});
        for (String[] c : cases) {
            Object result = parser.parseContent(c[0], SkillLocation.WORKSPACE, "f");
            // A malformed file comes back as a Result.Failure value rather than a thrown
            // exception, so the message is read from its exception field.
            assertEquals("Invalid SKILL.md: " + c[1], ((Result.Failure) result).exception.getMessage());
        }
        // bad metadata JSON drops only the metadata
        Skill skill = (Skill) parser.parseContent("---\nname: x\ndescription: y\nmetadata:\n  {\"fensavio\": [}\n---\n", SkillLocation.WORKSPACE, "f");
        assertNull(skill.metadata);
    }
}
