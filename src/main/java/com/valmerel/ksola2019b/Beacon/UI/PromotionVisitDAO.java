package com.valmerel.ksola2019b.Beacon.UI;

// the answer of postPromotionVisit: nothing of it is read
public class PromotionVisitDAO {
}
