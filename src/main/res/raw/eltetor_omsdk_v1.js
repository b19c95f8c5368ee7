// The plainest OM SDK service script: records the session's events for the verification scripts.
var omidBridge = {
  events: [],
  record: function (name, data) { this.events.push({ name: name, data: data || {} }); },
  startSession: function (data) { this.record('sessionStart', data); },
  finishSession: function (data) { this.record('sessionFinish', data); },
  addFriendlyObstruction: function (data) { this.record('friendlyObstruction', data); },
  publishImpressionEvent: function (data) { this.record('impression', data); },
  publishLoadedEvent: function (data) { this.record('loaded', data); },
  publishMediaEvent: function (data) { this.record(data.type, data); }
};
