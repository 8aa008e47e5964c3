/*
 * Checks that ManagedObjectTopoObserverImpl turns a ManagedObject update into a ManagedObjectPDU
 * and hands it to every registered MOObserver, in the order they were added. An observer that
 * throws is dropped from the list, and removeObserver stops further updates. Also checks that
 * ManagedObjectEventFilter turns such a PDU into a ManagedObjectEvent whose user properties carry
 * the PDU's fields as strings.
 */
package com.adventnet.management.managedobject;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.management.Event;
import com.adventnet.nms.topodb.ManagedObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ManagedObjectObserverTest {

    /**
     * Keeps every update type and PDU in arrival order, so an assert can check both what was sent
     * and how many times.
     */
    static class Recorder implements MOObserver {
        final List<String> types = new ArrayList<>();
        final List<ManagedObjectPDU> pdus = new ArrayList<>();

        public void update(String updateType, ManagedObjectPDU pdu) {
            types.add(updateType);
            pdus.add(pdu);
        }
    }

    @Test
    void updateReachesEveryObserverAndDropsFailingOnes() throws Exception {
        ManagedObjectTopoObserverImpl topo = new ManagedObjectTopoObserverImpl();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // A one-element array, because a lambda can only change a captured variable through an
        // object such as this one.
        int[] failing = {0};
        MOObserver broken = (type, pdu) -> {
            failing[0]++;
            throw new IllegalStateException("observer down");
        };
        // The failing observer sits between the two recorders, so the second one shows that
        // delivery goes on after a failure.
        topo.addObserver(first);
        topo.addObserver(broken);
        topo.addObserver(second);

        // The constructor's name, status and flag come back on the PDU as moname, currentStatus
        // and managable.
        topo.update("modify", new ManagedObject("router1", 2, true));

        for (Recorder r : List.of(first, second)) {
            assertEquals(List.of("modify"), r.types);
            ManagedObjectPDU pdu = r.pdus.get(0);
            assertEquals("router1", pdu.moname);
            assertEquals("modify", pdu.updateType);
            assertEquals(2, pdu.currentStatus);
            assertTrue(pdu.managable);
        }
        assertEquals(1, failing[0]);
        assertFalse(topo.moo.contains(broken));

        assertTrue(topo.removeObserver(first));
        topo.update("delete", new ManagedObject("switch7", 5, false));
        assertEquals(1, first.pdus.size());
        // failing staying at 1 proves the dropped observer was not called again for "delete".
        assertEquals(1, failing[0]);
        assertEquals(List.of("modify", "delete"), second.types);
    }

    @Test
    void filterEventMakesManagedObjectEvent() {
        ManagedObjectPDU pdu = new ManagedObjectPDU("router1", "modify", 3, true);
        long before = System.currentTimeMillis();

        Event ev = new ManagedObjectEventFilter().filterEvent(pdu);

        assertTrue(ev instanceof ManagedObjectEvent);
        assertEquals("router1", ev.getEntity());
        assertEquals("router1", ev.getNode());
        assertEquals("", ev.getDomain());
        assertEquals("", ev.getNetwork());
        assertTrue(ev.getTime() >= before);
        assertEquals("router1", ev.getUserProperty("ManagedObjectName"));
        assertEquals("modify", ev.getUserProperty("UpdateType"));
        // The status 3 and the flag true are read back as the strings "3" and "true". Domain and
        // network come back empty.
        assertEquals("3", ev.getUserProperty("Status"));
        assertEquals("true", ev.getUserProperty("Manage"));
    }
}
