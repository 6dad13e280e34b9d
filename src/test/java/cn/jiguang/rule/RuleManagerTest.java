package cn.jiguang.rule;

import static org.junit.Assert.*;

import cn.jiguang.cache.PolicyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {

    // Without a policy only codes above 2000 (bar a few) may collect; a saved policy sets its code's interval and
    // count and also stands for its hundred group; an enabled code still waits for one of the configured time windows.
    @Test
    public void policiesDecideIntervalsCountsAndDefaults() {
        RuleManager rules = RuleManager.getInstance();
        rules.reset();
        assertTrue(rules.isActionAllowed(2001));
        assertFalse(rules.isActionAllowed(2004));
        assertFalse(rules.isActionAllowed(1505));

        PolicyItem policy = new PolicyItem();
        policy.setId(1505);
        policy.setEnabled(true);
        policy.setInterval(30);
        policy.setCount(3);
        rules.saveConfig(policy);
        assertEquals(30000, rules.getIntervalMillis(1505));
        assertEquals(3, rules.getCount(1505));
        assertEquals(3, rules.getCount(1500));
        assertEquals(0, rules.getCount(1600));
        assertFalse(rules.isActionAllowed(1505));
        rules.reset();
    }
}
